package com.belronor.android.weather.ui;

import static com.belronor.android.weather.ui.fragment.HourlyForecastTest.idle;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The common ground of the screen tests: before each test the stand-in server starts and the app
 * starts pointed at it; the steps that open screens and tap views.
 */
public abstract class ScreenTest {
    protected final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    protected StandInServer mServer;
    protected MasterActivity mActivity;

    @Before
    public void startApp() throws Exception {
        mServer = StandInServer.start();
        setServicesUrl(mServer.getUrl() + "/");
        mActivity = MasterActivityTest.start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    protected void setServicesUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", url).commit();
    }

    protected void open(DestinationEndPoint destination, Bundle arguments) {
        assertTrue(mActivity.getNavigator().navigateTo(destination, arguments, Navigator.NavigationAction.CLICK_VIA_MENU));
        idle();
    }

    protected <T extends View> T view(int id) {
        return (T) mActivity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }
}
