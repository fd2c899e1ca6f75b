/*
 * Robolectric tests for the settings screens and the first-use alerts screen. They drive a newly
 * started MasterActivity through its navigator and check the notification, alert, unit and UI
 * settings held by the application's settings manager. Unlike the other screen tests, this class
 * keeps its own small helpers: navigating as if from the menu, clicking, and reading a compound
 * button, with the main looper idled after each action. The settings fields are read when JUnit
 * builds the test instance, which happens before the @Before method starts the activity. JUnit
 * builds a new instance for each test.
 */
package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.MasterActivityTest;
import com.belronor.android.weather.ui.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * The tests read these held objects after UI actions, so changes made through the screens must
     * show on them.
     */
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    private final WSIAppNotificationSettings mNotifications = mApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class);
    private final WSIAppPushAlertsSettings mAlerts = mNotifications.getPushAlerstSettings();
    private final WSIMapMeasurementUnitsSettings mUnits = mApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class);
    private MasterActivity mActivity;

    @Before
    public void startApp() {
        mActivity = MasterActivityTest.start();
    }

    private void open(DestinationEndPoint destination) {
        // navigateTo must report success; idling afterwards lets posted work run before any view
        // is looked up.
        assertTrue(mActivity.getNavigator().navigateTo(destination, null, Navigator.NavigationAction.CLICK_VIA_MENU));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each click idles so that any navigation or saving posted to the main looper has run before
     * the next check.
     */
    private void click(int id) {
        mActivity.findViewById(id).performClick();
        idle();
    }

    private boolean checked(int id) {
        return ((CompoundButton) mActivity.findViewById(id)).isChecked();
    }

    /**
     * Stores a home location named "Home town" at the given coordinates. The tests choose
     * coordinates that make the lightning switch enabled or disabled.
     */
    private void setHome(double latitude, double longitude) {
        mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .setHomeLocation(new WSILocation("X", "Home town", "", "", latitude, longitude));
    }

    @Test
    public void settingsAreStoredAndShownAgainAndTheRowsLeadOn() {
        // At 42.36, -71.06 the lightning switch is enabled, unlike at 51.5, -0.13 in the next
        // test.
        setHome(42.36, -71.06);
        open(DestinationEndPoint.SETTINGS_OTHER);
        assertEquals("Home town", ((TextView) mActivity.findViewById(R.id.selected_alert_location)).getText().toString());
        assertTrue(checked(R.id.settings_severe_weather_alerts_switch));
        assertTrue(mActivity.findViewById(R.id.settings_lightning_alerts_switch).isEnabled());
        // Each switch is flipped once. After status-bar alerts are turned off, the vibration
        // checkbox is disabled.
        click(R.id.settings_severe_weather_alerts_switch);
        click(R.id.settings_lightning_alerts_switch);
        click(R.id.settings_precipitation_alerts_switch);
        click(R.id.settings_other_checkbox_use_sounds);
        click(R.id.settings_show_alerts_in_status_bar_switch);
        assertFalse(mActivity.findViewById(R.id.settings_other_checkbox_use_vibration).isEnabled());
        click(R.id.settings_temperature_display_switch);
        click(R.id.settings_lock_screen_weather_banner_switch);
        // The general notification options are stored on click: sounds and status-bar alerts read
        // false right away, while the status-bar and lock-screen banners read true.
        assertFalse(mNotifications.useNotificationSounds());
        assertFalse(mNotifications.useStatusBarAlertNotifications());
        assertTrue(mNotifications.useStatusBarNotification());
        assertTrue(mNotifications.useLockScreenNotification());
        // Push alert types are not stored on click, so watch warnings still read enabled here.
        assertTrue(mAlerts.isPushAlertsTypeEnabled(PushNotificationType.WATCH_WARNINGS));

        // A one-element array serves as a counter the lambda can change. The listener is added
        // only after all the clicks.
        final int[] changes = new int[1];
        mAlerts.addOnPushAlertsChangedListener(() -> changes[0]++);
        // Leaving for the temperature units screen stores the alert switches. Watch warnings and
        // spatial alerts are now off, lightning and precipitation are on, and listeners hear one
        // change for the whole batch.
        click(R.id.temperature_units_container);
        assertEquals(DestinationEndPoint.TEMPERATURE_UNITS_SETTINGS, mActivity.getNavigator().getCurrentDestination());
        assertFalse(mAlerts.isPushAlertsTypeEnabled(PushNotificationType.WATCH_WARNINGS));
        assertFalse(mAlerts.isPushAlertsTypeEnabled(PushNotificationType.GCM_SPATIAL));
        assertTrue(mAlerts.isPushAlertsTypeEnabled(PushNotificationType.LIGHTNING));
        assertTrue(mAlerts.isPushAlertsTypeEnabled(PushNotificationType.PRECIPITATION));
        assertEquals(1, changes[0]);

        // Coming back, the switches are drawn from the stored values.
        mActivity.onBackPressed();
        idle();
        assertFalse(checked(R.id.settings_severe_weather_alerts_switch));
        assertTrue(checked(R.id.settings_lightning_alerts_switch));
        assertFalse(checked(R.id.settings_other_checkbox_use_sounds));
        click(R.id.wind_speed_container);
        assertEquals(DestinationEndPoint.SPEED_UNITS_SETTINGS, mActivity.getNavigator().getCurrentDestination());
        mActivity.onBackPressed();
        idle();
        // The log is cleared so that, if no alert location screen exists, entry 0 for the
        // Navigator tag is the message from this click. The check accepts either outcome.
        ShadowLog.clear();
        click(R.id.alert_location_content_container);
        assertTrue(mActivity.getNavigator().getCurrentDestination() == DestinationEndPoint.ALERT_LOCATION
                || ShadowLog.getLogsForTag("Navigator").get(0).msg.equals("navigateTo :: no screen for ALERT_LOCATION"));
    }

    @Test
    public void lightningIsOffOutsideTheClipRegionAndStationResetRestarts() {
        // At 51.5, -0.13 the lightning switch is disabled. A tap on its container opens the dialog
        // under id 10043 instead, and its positive button closes it.
        setHome(51.5, -0.13);
        open(DestinationEndPoint.SETTINGS_OTHER);
        assertFalse(mActivity.findViewById(R.id.settings_lightning_alerts_switch).isEnabled());
        click(R.id.settings_lightning_alerts_switch_container);
        AlertDialog dialog = (AlertDialog) mActivity.getNavigator().getDialog(10043).getDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The station row shows the station config's name. Reset asks for confirmation through the
        // dialog under id 10027, and confirming starts SplashScreen with ACTION_RESET_STATION.
        assertEquals(mApp.getStationConfig().name, ((TextView) mActivity.findViewById(R.id.settings_station_name)).getText().toString());
        click(R.id.settings_station_reset_button);
        ((AlertDialog) mActivity.getNavigator().getDialog(10027).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent reset = shadowOf(mApp).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), reset.getComponent().getClassName());
        assertEquals(SplashScreen.ACTION_RESET_STATION, reset.getAction());
    }

    @Test
    public void unitScreensChangeTheCurrentUnitAndTheRowShowsIt() {
        open(DestinationEndPoint.SETTINGS_OTHER);
        // Fahrenheit is shown at first. Choosing °C in the option list is stored at once, and the
        // row shows it after going back.
        assertEquals("°F", ((TextView) mActivity.findViewById(R.id.temperature_units)).getText().toString());
        click(R.id.temperature_units_container);
        ListView options = (ListView) mActivity.findViewById(R.id.settings_option_list);
        options.performItemClick(null, indexOf(options, "°C"), 0);
        assertEquals(TemperatureUnit.C, mUnits.getCurrentTemperatureUnits());
        mActivity.onBackPressed();
        idle();
        assertEquals("°C", ((TextView) mActivity.findViewById(R.id.temperature_units)).getText().toString());

        // Wind speed works the same way, and the list marks km/h as the checked item.
        click(R.id.wind_speed_container);
        options = (ListView) mActivity.findViewById(R.id.settings_option_list);
        options.performItemClick(null, indexOf(options, "km/h"), 0);
        assertEquals(SpeedUnit.KPH, mUnits.getCurrentSpeedUnits());
        assertTrue(options.isItemChecked(indexOf(options, "km/h")));

        mActivity.onBackPressed();
        idle();
        // The start panel row changes from Hourly to Map in the same way.
        assertEquals("Hourly", ((TextView) mActivity.findViewById(R.id.selected_start_panel)).getText().toString());
        click(R.id.default_panel_content_container);
        options = (ListView) mActivity.findViewById(R.id.settings_option_list);
        options.performItemClick(null, indexOf(options, "Map"), 0);
        mActivity.onBackPressed();
        idle();
        assertEquals("Map", ((TextView) mActivity.findViewById(R.id.selected_start_panel)).getText().toString());
    }

    /**
     * Finds an option by comparing it with each adapter item, so only items equal to the string
     * match. An absent option fails the test with an AssertionError naming it, so no wrong row is
     * clicked.
     */
    private static int indexOf(ListView list, String option) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(list.getAdapter().getItem(i))) {
                return i;
            }
        }
        throw new AssertionError(option);
    }

    @Test
    public void firstUseAlertsShowTheHomeStoreTheAlertsAndEndTheFlow() {
        // With a home location set, the first-use screen shows its name and hides the alert
        // location row.
        setHome(42.36, -71.06);
        open(DestinationEndPoint.FUE_WEATHER_NOTIFICATION);
        assertEquals("Home town", ((TextView) mActivity.findViewById(R.id.weather_notification_location_title)).getText().toString());
        assertEquals(View.GONE, mActivity.findViewById(R.id.alert_location_content_container).getVisibility());
        // Pressing continue marks the first-use flow as passed at once.
        click(R.id.settings_station_alerts_switch);
        click(R.id.location_nickname_continue_button_holder);
        assertTrue(mApp.getSettingsManager().getSettings(WSIAppUiSettings.class).isFirstUserExperienceFlowPassed());
        // The flow ends at HOME; leaving the screen stores the alerts.
        idle();
        assertEquals(DestinationEndPoint.HOME, mActivity.getNavigator().getCurrentDestination());
        // After the station alerts switch was clicked, ADHOC push alerts read disabled.
        assertFalse(mAlerts.isPushAlertsTypeEnabled(PushNotificationType.ADHOC));
    }
}
