/*
 * Filters incoming push broadcasts and forwards accepted ones to the application's push manager. A
 * push is forwarded only when the app and its settings manager exist, its "locAlias" extra is
 * empty or equals the home location's id, and its "typ" extra maps to a non-null
 * PushNotificationType. A test push whose "ids" extra is "TEST" gets a unique id written back into
 * the intent before forwarding.
 */
package com.belronor.android.framework.app.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;

public class PushNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = PushNotificationReceiver.class.getSimpleName();

    /* message text */
    private static final String KEY_MSG_TXT = "msg";
    private static final String KEY_LOCATION_ALIAS = "locAlias";
    /**
     * Static, so it is shared by every receiver instance in the process; it starts at 1 again
     * whenever the process restarts.
     */
    private static int TEST_SEQ = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        final PushNotificationType type = PushNotificationType.fromStringId(intent.getStringExtra("typ"));
        final String locationId = intent.getStringExtra(KEY_LOCATION_ALIAS);

        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onReceive :: intent = " + intent + "; type = " + type + "; message = [" +
                    intent.getStringExtra(KEY_MSG_TXT) + "; location id = " + locationId + "] Bundle = " +
            intent.getExtras());
        }

        // The cast requires the application context to be a WSIApp.
        final WSIApp wsiApp = (WSIApp) context.getApplicationContext();

        final WSILocation homeLocation;

        if (wsiApp != null && wsiApp.getSettingsManager() != null) {
            final WSIAppLocationsSettings locationSettings = wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
            if (locationSettings == null) {
                // With no location settings there is no home location, so only pushes with an
                // empty alias get through below.
                homeLocation = null;
            } else {
                homeLocation = locationSettings.getHomeLocation();
            }

            // An empty or missing alias is accepted whatever the home location is; otherwise the
            // alias must match exactly, e.g. alias "abc" passes only when the home location id is
            // "abc".
            if ((homeLocation != null && homeLocation.getLocationId().getId().equals(locationId)) || TextUtils.isEmpty(locationId)) {

                if (type != null) {

                    // each test push gets its own id built from the sound name and a sequence number
                    String strId =  intent.getExtras().getString("ids");
                    String sound =  intent.getExtras().getString("sound");
                    if ("TEST".equals(strId)) {
                        // The new id is "TEST" + the fixed sound name + the counter, so with
                        // counter 1 and fixed name S the id is "TESTS1", and the next test push
                        // gets "TESTS2".
                        strId = "TEST" + AbstractPushInfo.fixSoundName(sound) + TEST_SEQ;
                        TEST_SEQ++;
                        // Written back into the intent so the manager reads the rewritten id
                        // rather than "TEST".
                        intent.putExtra("ids", strId);

                    }

                    // ok, valid alert with known type received
                    final PushNotificationManager pushNotificationManager = wsiApp.getPushNotificationManager();
                    ((PushNotificationManagerImpl) pushNotificationManager).onPushNotificationReceived(intent, type);

                } else if (AppConfigInfo.DEBUG){
                    // Reached only when type is null, so this always logs null.
                    Log.w(TAG, "onReceive :: unknown type = " + type);
                }
            }
        }
    }
}
