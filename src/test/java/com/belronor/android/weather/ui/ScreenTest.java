/*
 * Each test gets a fresh server and activity in @Before, and the server is stopped in @After. The
 * helpers idle the main looper after each action so that navigation and callbacks posted there run
 * before the test checks them.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The common ground of the screen tests: before each test the stand-in server starts and the app
 * starts pointed at it; the steps that open screens, tap views and wait for the looper.
 */
public abstract class ScreenTest {
    protected final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    protected StandInServer mServer;
    protected MasterActivity mActivity;

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, idling the looper each time.
     * The final assert fails the test if the condition never held.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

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
        // commit writes synchronously, so the value is stored before this method returns.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", url).commit();
    }

    protected void open(DestinationEndPoint destination, Bundle arguments) {
        assertTrue(mActivity.getNavigator().navigateTo(destination, arguments, Navigator.NavigationAction.CLICK_VIA_MENU));
        idle();
    }

    /**
     * The cast is unchecked, so a wrong T fails with ClassCastException where the result is used.
     */
    protected <T extends View> T view(int id) {
        return (T) mActivity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        idle();
    }
}
