package com.belronor.android.framework.app.notification;

/**
 * Keeps the app registered for the push alerts the user chose, for the home location.
 */
public interface PushNotificationManager {

    /**
     * Registers the home location and the chosen alerts with the push server, in the background.
     */
    void registerLocationForPushNotification();

    /**
     * Takes the device off the push server, in the background.
     */
    void unregisterFromPushNotification();
}
