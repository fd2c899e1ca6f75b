/*
 * Feeds pushes straight into PushNotificationReceiver and checks, through the shadow notification
 * manager, which become notifications and with what title, sound, vibration and lights. It then
 * checks that registering and unregistering for pushes reach a StandInServer. Service work is run
 * by hand: runStartedService takes the next intent started on the app and calls onHandleIntent on
 * the test thread. Notification ids are the hashCode of the push's ids extra.
 */
package com.belronor.android.framework.app.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationManagerTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    private final NotificationManager mNotifications =
            (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(String type, String locationId, String id) {
        // Every push carries the same message and an "Alert.caf" sound name; only the type,
        // location alias and id vary.
        new PushNotificationReceiver().onReceive(mApp, new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("typ", type).putExtra("msg", "Storm ahead").putExtra("locAlias", locationId)
                .putExtra("ids", id).putExtra("sound", "Alert.caf"));
    }

    /** Runs the push service for the intent the manager started, as the system would. */
    private void runStartedService() {
        Intent started = shadowOf(mApp).getNextStartedService();
        PushNotificationIntentService service = Robolectric.buildService(PushNotificationIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }

    @Test
    public void pushesForHomeOrNoLocationShowByTheNotificationSettings() {
        mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .setHomeLocation(new WSILocation("US-MA-BOS", "Boston", "MA", "US", 42.36, -71.06));
        // A push for a location other than home, and one of an unknown type, show nothing.
        receive("ww", "US-TX-AUS", "1");
        receive("nonsense", "", "2");
        assertTrue(shadowOf(mNotifications).getAllNotifications().isEmpty());

        receive("ww", "US-MA-BOS", "3");
        // The notification uses the default notification sound rather than the pushed name,
        // vibrates, and by default shows no lights.
        Notification warning = shadowOf(mNotifications).getNotification("3".hashCode());
        assertEquals("Weather warning", warning.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Storm ahead", warning.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), warning.sound);
        assertNotNull(warning.vibrate);
        assertEquals(0, warning.ledOnMS);

        // Settings are read when each push arrives, so these apply to the next one; an adhoc push
        // with no location still shows, with its own title.
        WSIAppNotificationSettings settings = mApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class);
        settings.setUseNotificationSound(false);
        settings.setUseNotificationVibro(false);
        settings.setUseNotificationLedLights(true);
        receive("adhoc", null, "4");
        Notification adhoc = shadowOf(mNotifications).getNotification("4".hashCode());
        assertEquals("Station alert", adhoc.extras.getString(Notification.EXTRA_TITLE));
        assertNull(adhoc.sound);
        assertNull(adhoc.vibrate);
        assertTrue(adhoc.ledOnMS > 0);

        // Only ids 3 and 4 remain: the lightning push adds none, nor does the adhoc push once
        // status-bar alerts are off.
        receive("lightning", null, "5");
        settings.setUseStatusBarAlertNotification(false);
        receive("adhoc", null, "6");
        assertEquals(2, shadowOf(mNotifications).getAllNotifications().size());
    }

    @Test
    public void registeringAndUnregisteringReachTheServer() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // commit writes synchronously, so the services url already points at the server when
            // the home location is set and the registration service runs.
            PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", server.getUrl() + "/").commit();
            mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                    .setHomeLocation(new WSILocation("US-MA-BOS", "Boston", "MA", "US", 42.36, -71.06));
            runStartedService();
            Map<String, String> registration = server.getPushRegistrations().values().iterator().next();
            assertEquals("US-MA-BOS", registration.get("location"));
            // The registration carries the home location id and the push types comma-joined.
            assertEquals("ww,spatial,adhoc", registration.get("types"));
            assertEquals("16093", registration.get("radius"));

            // Unregistering also goes through the service, which removes the registration from the
            // server.
            mApp.getPushNotificationManager().unregisterFromPushNotification();
            runStartedService();
            assertTrue(server.getPushRegistrations().isEmpty());
        } finally {
            server.stop();
        }
    }
}
