/*
 * Keeps the push server's record of this device in step with the home location and the enabled
 * alert types. The constructor subscribes to changes of both, and each change or public call only
 * starts PushNotificationIntentService with an action string. The package-private do* methods
 * build form parameters and post them with a blocking HttpURLConnection, so they belong on a
 * background thread. A random device id, made on first use and kept in its own preferences file,
 * identifies the device in every post. Received alerts become status-bar notifications, filtered
 * and styled by the notification settings.
 */
package com.belronor.android.framework.app.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.HomeLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.NameValuePair;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.weather.R;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Registers the home location and the chosen alerts with the push server whenever either changes,
 * and shows a received push alert by the user's notification settings.
 */
public class PushNotificationManagerImpl implements PushNotificationManager, HomeLocationChangeListener,
        WSIAppPushAlertsSettings.OnPushAlertsChangedListener {
    private static final String TAG = PushNotificationManagerImpl.class.getSimpleName();
    private static final String PREFS_NAME = "wsi_push";
    private static final String PREF_DEVICE_ID = "device_id";
    /**
     * Vibration pattern: no delay, vibrate 300 ms, pause 200 ms, vibrate 300 ms.
     */
    private static final long[] VIBRATION = {0, 300, 200, 300};

    private final WSIApp mWsiApp;

    public PushNotificationManagerImpl(WSIApp wsiApp) {
        mWsiApp = wsiApp;
        // Subscribing here means any later home-location or alert-settings change re-sends the
        // registration.
        wsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).registerHomeLocationChangeListener(this);
        getAlertsSettings().addOnPushAlertsChangedListener(this);
    }

    @Override
    public void registerLocationForPushNotification() {
        // Only hands the action to the service; nothing is sent on the calling thread.
        startService(PushNotificationIntentService.INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION);
    }

    @Override
    public void unregisterFromPushNotification() {
        startService(PushNotificationIntentService.INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION);
    }

    @Override
    public void onHomeLocationChanged() {
        registerLocationForPushNotification();
    }

    @Override
    public void onPushAlertsChanged() {
        registerLocationForPushNotification();
    }

    /**
     * Sends the device, the home location, the chosen alert types and the radius.
     */
    void doRegisterLocationForPushNotification() {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new NameValuePair("device", getDeviceId()));
        WSILocation home = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getHomeLocation();
        // Without a home location only device, types and radius are sent.
        if (home != null) {
            parameters.add(new NameValuePair("location", home.getLocationId().getId()));
            parameters.add(new NameValuePair("ll", home.getGeoPoint().latitude + "," + home.getGeoPoint().longitude));
        }
        StringBuilder types = new StringBuilder();
        // Enabled types are joined in enum declaration order, e.g. watch warnings and lightning
        // give "ww,lightning". With none enabled, an empty types value is still sent, along with
        // the radius.
        for (PushNotificationType type : PushNotificationType.values()) {
            if (getAlertsSettings().isPushAlertsTypeEnabled(type)) {
                types.append(types.length() > 0 ? "," : "").append(type.getStringId());
            }
        }
        parameters.add(new NameValuePair("types", types.toString()));
        parameters.add(new NameValuePair("radius", String.valueOf(getAlertsSettings().getRadiusMeters())));
        post("push/register", parameters);
    }

    /**
     * @param deviceId the device to take off, or null for this one
     */
    void doUnregisterFromPushNotification(String deviceId) {
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new NameValuePair("device", deviceId != null ? deviceId : getDeviceId()));
        post("push/unregister", parameters);
    }

    /**
     * Shows the alert when status-bar alerts and its type are on, with the pushed sound (the default
     * one when the app has no sound of that name), the LED and vibration as chosen.
     */
    void onPushNotificationReceived(Intent intent, PushNotificationType type) {
        WSIAppNotificationSettings settings = mWsiApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class);
        if (!settings.useStatusBarAlertNotifications() || !getAlertsSettings().isPushAlertsTypeEnabled(type)) {
            return;
        }
        // Each type needs a string resource named push_title_ plus its lower-case name, e.g.
        // push_title_watch_warnings; getIdentifier gives 0 for a missing one and getString then
        // throws.
        String title = mWsiApp.getString(mWsiApp.getResources().getIdentifier(
                "push_title_" + type.name().toLowerCase(java.util.Locale.US), "string", mWsiApp.getPackageName()));
        Intent open = mWsiApp.getPackageManager().getLaunchIntentForPackage(mWsiApp.getPackageName());
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, refreshed with the latest launch intent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mWsiApp)
                .setSmallIcon(R.drawable.wx_adhoc)
                .setContentTitle(title)
                .setContentText(intent.getStringExtra("msg"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(mWsiApp, 0, open, PendingIntent.FLAG_UPDATE_CURRENT));
        if (settings.useNotificationSounds()) {
            // A missing sound extra becomes an empty name, getIdentifier returns 0 for it, and the
            // default notification tone is used.
            int sound = mWsiApp.getResources().getIdentifier(AbstractPushInfo.fixSoundName(intent.getStringExtra("sound")),
                    "raw", mWsiApp.getPackageName());
            builder.setSound(sound != 0 ? Uri.parse("android.resource://" + mWsiApp.getPackageName() + "/" + sound)
                    : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        if (settings.useNotificationLedLights()) {
            // Red LED, on 1000 ms then off 2000 ms.
            builder.setLights(Color.RED, 1000, 2000);
        }
        if (settings.useNotificationVibro()) {
            builder.setVibrate(VIBRATION);
        }
        // The notification id comes from the ids extra's hash, so a push with the same ids
        // replaces the earlier one. Without that extra the type's ordinal is used, so each such
        // type keeps one notification on screen.
        String id = intent.getStringExtra("ids");
        ((NotificationManager) mWsiApp.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(id != null ? id.hashCode() : type.ordinal(), builder.build());
    }

    private WSIAppPushAlertsSettings getAlertsSettings() {
        // Looked up again on each call rather than cached, so it follows whatever object the
        // settings manager hands out at that moment.
        return mWsiApp.getSettingsManager().getSettings(WSIAppNotificationSettings.class).getPushAlerstSettings();
    }

    private void startService(String action) {
        mWsiApp.startService(new Intent(mWsiApp, PushNotificationIntentService.class).setAction(action));
    }

    /**
     * An id made once for this installation.
     */
    private String getDeviceId() {
        SharedPreferences prefs = mWsiApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = prefs.getString(PREF_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is on disk before it is first sent to the
            // server.
            prefs.edit().putString(PREF_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    private void post(String path, List<NameValuePair> parameters) {
        WSIMapServicesSettings services = mWsiApp.getSettingsManager().getSettings(WSIMapServicesSettings.class);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(services.getServicesUrl() + path).openConnection();
            // Enabling output makes HttpURLConnection send a POST; the body is the parameters as
            // formatted by ServerConnectivityUtils.formatUrlGetParams, encoded as UTF-8.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(ServerConnectivityUtils.formatUrlGetParams(parameters).getBytes("UTF-8"));
            out.close();
            // A non-200 answer and, below, any IOException (a malformed URL included) are only
            // logged; the caller is not told and nothing is retried.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, path + " answered " + connection.getResponseCode());
            }
        } catch (IOException e) {
            Log.w(TAG, path + " cannot be reached", e);
        } finally {
            if (connection != null) {
                // Released in every case, including after a failed connect.
                connection.disconnect();
            }
        }
    }
}
