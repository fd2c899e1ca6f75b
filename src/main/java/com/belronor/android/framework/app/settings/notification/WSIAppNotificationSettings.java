package com.belronor.android.framework.app.settings.notification;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * How the app notifies: status-bar alerts with their sound, LED and vibration, the status-bar
 * temperature and the lock-screen banner, and the push alerts.
 */
public interface WSIAppNotificationSettings extends WSIMapSettings {

    /**
     * The push alert choices, kept apart from the status-bar and lock-screen settings below.
     */
    WSIAppPushAlertsSettings getPushAlerstSettings();

    boolean useStatusBarAlertNotifications();

    void setUseStatusBarAlertNotification(boolean use);

    boolean useNotificationSounds();

    void setUseNotificationSound(boolean use);

    boolean useNotificationLedLights();

    void setUseNotificationLedLights(boolean use);

    boolean useNotificationVibro();

    void setUseNotificationVibro(boolean use);

    /**
     * Separate from useStatusBarAlertNotifications; each has its own getter and setter.
     */
    boolean useStatusBarNotification();

    void setUseStatusBarNotification(boolean use);

    boolean useLockScreenNotification();

    void setUseLockScreenNotification(boolean use);
}
