/*
 * Robolectric tests of the home screen in the carousel, classic and photo themes. Each test starts
 * its own local server, makes the first stationary location current, and marks the privacy
 * agreement and first-run flow as done. start() forces a theme through reflection before launching
 * MasterActivity and asserts that the app opens on HOME. The tests check that the home fragment
 * nests its page fragments inside its scroll layout between an ad strip and a map holder, and that
 * the map is detached on pause and put back on resume. They also check that the chosen start page
 * is scrolled to, that going back restores the pages, and that the bar and drawer move between
 * HOME and HOURLY.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.ScreenTest.await;
import static com.belronor.android.weather.ui.ScreenTest.idle;
import static org.junit.Assert.*;

import android.app.Instrumentation;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppPanel;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.MasterActivityTest;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.List;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    /**
     * Shared by setup, start() and the tests. Changes made to it before start() are what the new
     * activity sees.
     */
    private final WSIAppUiSettings mUi = mApp.getSettingsManager().getSettings(WSIAppUiSettings.class);
    private StandInServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StandInServer.start();
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", mServer.getUrl() + "/").commit();
        WSIAppLocationsSettings locations = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        locations.setStationaryLocationAsCurrent(locations.getStationaryLocations().iterator().next());
        // Both flags are set before any activity starts; start() then expects HOME as the first
        // destination.
        mUi.setPrivacyPolicyAgreed();
        mUi.setFirstUserExperienceFlowPassed();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Starts the app in a theme, as if the config named it. */
    private MasterActivity start(UITheme theme) throws Exception {
        // The private theme field is written before each launch, so a single test can start
        // activities in several themes in turn.
        Field field = mUi.getClass().getDeclaredField("mUITheme");
        field.setAccessible(true);
        field.set(mUi, theme);
        MasterActivity activity = MasterActivityTest.start();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        return activity;
    }

    private static boolean within(View view, View ancestor) {
        // The walk climbs the parent chain and stops at the first parent that is not a View, such
        // as the view root. A view counts as within itself.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == ancestor) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeShowsTheWeatherBarThePagesFromTheSecondWithTheirAdStripsAndTheMap() throws Exception {
        // The hourly page shows an AdMob banner here, which follows pause and resume.
        List<PageConfiguration> pages = mUi.getPagesConfiguration().getPagesConfiguration();
        // Slot 1 of the page list becomes an hourly page carrying page 0's advertising, so the ad
        // strip in front of the hourly page has an ad unit to show.
        PageConfiguration hourly = new PageConfiguration(DestinationEndPoint.HOURLY, "Hourly");
        hourly.addPageAdvertising(pages.get(0).getPageAdvertising());
        pages.set(1, hourly);
        // Each pass starts a new activity in that theme and repeats the same checks.
        for (UITheme theme : new UITheme[] {UITheme.CAROUSEL, UITheme.CLASSIC}) {
            MasterActivity activity = start(theme);
            Fragment home = activity.getSupportFragmentManager().findFragmentByTag("HOME");
            assertEquals(theme == UITheme.CAROUSEL ? HomeHScrollThemeFragment.class : HomeVScrollThemeFragment.class,
                    home.getClass());
            final TextView temperature = (TextView) activity.findViewById(R.id.weather_bar_temperature);
            // Waits for a whole-degree Fahrenheit reading such as "72°F" or "-3°F", which means
            // the weather data has loaded.
            await(() -> temperature.getText().toString().matches("-?\\d+°F"));
            assertEquals("Boston", ((TextView) activity.findViewById(R.id.weather_bar_location)).getText().toString());

            ViewGroup scroll = (ViewGroup) activity.findViewById(theme == UITheme.CAROUSEL ? R.id.hscroll_layout : R.id.vscroll_layout);
            // The home page itself is not nested as a child fragment; the pages start from the
            // second entry.
            assertNull(home.getChildFragmentManager().findFragmentByTag("Home"));
            // The pages belong to the home screen, so that they go with it.
            assertNull(activity.getSupportFragmentManager().findFragmentByTag("Hourly"));
            View page = home.getChildFragmentManager().findFragmentByTag("Hourly").getView();
            assertTrue(within(page, scroll));
            // divider, ad strip, hourly page, map holder
            assertEquals(4, scroll.getChildCount());
            // Child 1 of the scroll layout is the ad strip, and its first child is the AdView.
            AdView ad = (AdView) ((ViewGroup) scroll.getChildAt(1)).getChildAt(0);
            assertEquals("admob/home", ad.getAdUnitId());
            assertTrue(within(activity.getMapView(1, false), scroll.getChildAt(3)));

            Instrumentation host = InstrumentationRegistry.getInstrumentation();
            // Pausing through Instrumentation runs the real lifecycle. The ad must pause, and the
            // map view must leave its holder, so getParent() returns null until resume puts it
            // back.
            host.callActivityOnPause(activity);
            idle();
            assertTrue(ad.isPaused());
            assertNull(activity.getMapView(1, false).getParent());
            host.callActivityOnResume(activity);
            idle();
            assertFalse(ad.isPaused());
            assertTrue(within(activity.getMapView(1, false), scroll.getChildAt(3)));
        }
    }

    @Test
    public void homeOpensAtTheChosenStartPage() throws Exception {
        mUi.setDefaultPanel(WSIAppPanel.MAP);
        for (UITheme theme : new UITheme[] {UITheme.CAROUSEL, UITheme.CLASSIC}) {
            MasterActivity activity = start(theme);
            ViewGroup scroll = (ViewGroup) activity.findViewById(theme == UITheme.CAROUSEL ? R.id.hscroll_layout : R.id.vscroll_layout);
            View map = scroll.getChildAt(3);
            View scrollView = (View) scroll.getParent();
            // A positive offset keeps the next assert from passing with an unscrolled view at 0.
            assertTrue(map.getLeft() + map.getTop() > 0);
            // Summing left and top against scrollX and scrollY covers both the horizontal and the
            // vertical layout without a branch on theme.
            assertEquals(map.getLeft() + map.getTop(), scrollView.getScrollX() + scrollView.getScrollY());
        }
    }

    @Test
    public void backOntoHomeShowsItsPagesAgain() throws Exception {
        MasterActivity activity = start(UITheme.CAROUSEL);
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("HOME");
        // Leaving for another destination and pressing back rebuilds home, which the checks below
        // inspect.
        activity.getNavigator().navigateTo(DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        idle();
        activity.onBackPressed();
        idle();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        final TextView temperature = (TextView) activity.findViewById(R.id.weather_bar_temperature);
        await(() -> temperature.getText().toString().matches("-?\\d+°F"));
        ViewGroup scroll = (ViewGroup) activity.findViewById(R.id.hscroll_layout);
        assertEquals(4, scroll.getChildCount());
        // The page holder has exactly one child, so the hourly page is not added twice on return.
        assertEquals(1, ((ViewGroup) scroll.getChildAt(2)).getChildCount());
        assertTrue(within(home.getChildFragmentManager().findFragmentByTag("Hourly").getView(), scroll.getChildAt(2)));
        assertTrue(within(activity.getMapView(1, false), scroll.getChildAt(3)));
        // Back from HOME has nowhere left to go, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDrawerAndTheNavigationBarLeadHomeAndBetweenThePages() throws Exception {
        MasterActivity activity = start(UITheme.CAROUSEL);
        // The bar is the first child of the control-bar holder. Its child 1 leads to HOURLY and
        // child 0 back to HOME.
        ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.application_root_view_control_bar_holder_2)).getChildAt(0);
        bar.getChildAt(1).performClick();
        idle();
        assertEquals(DestinationEndPoint.HOURLY, activity.getNavigator().getCurrentDestination());
        bar.getChildAt(0).performClick();
        idle();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        // Returning to HOME through the bar leaves nothing on the back stack.
        assertFalse(activity.getNavigator().popBackStack());
        // Tapping the carousel's weather bar opens HOURLY.
        activity.findViewById(R.id.fragment_home_carousel_theme_weather_bar).performClick();
        idle();
        assertEquals(DestinationEndPoint.HOURLY, activity.getNavigator().getCurrentDestination());

        // The photo theme navigates through a drawer list, where position 1 is HOURLY and position
        // 0 is HOME; its home uses the vertical scroll layout.
        activity = start(UITheme.PHOTO);
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        drawer.performItemClick(null, 1, 0);
        idle();
        assertEquals(DestinationEndPoint.HOURLY, activity.getNavigator().getCurrentDestination());
        drawer.performItemClick(null, 0, 0);
        idle();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
        assertTrue(activity.findViewById(R.id.vscroll_layout).isShown());
    }
}
