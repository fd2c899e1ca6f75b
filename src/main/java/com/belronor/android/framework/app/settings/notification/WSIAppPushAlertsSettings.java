package com.belronor.android.framework.app.settings.notification;

import com.belronor.android.framework.app.notification.PushNotificationType;

/**
 * Which kinds of push alerts the app offers and the user wants, and the radius they cover.
 */
public interface WSIAppPushAlertsSettings {

    /**
     * Told when the user's choice of alerts has changed.
     */
    interface OnPushAlertsChangedListener {
        void onPushAlertsChanged();
    }

    /**
     * Whether the app offers the type at all; isPushAlertsTypeEnabled is the user's choice among
     * those.
     */
    boolean isPushAlertsTypeSupported(PushNotificationType type);

    boolean isPushAlertsTypeEnabled(PushNotificationType type);

    void setPushAlertsTypeEnable(PushNotificationType type, boolean enabled);

    /**
     * Tells the listeners that the choice of alerts has changed.
     */
    void notifyPushAlertsChanged();

    void addOnPushAlertsChangedListener(OnPushAlertsChangedListener listener);

    void removeOnPushAlertsChangedListener(OnPushAlertsChangedListener listener);

    /**
     * The radius the alerts cover, in meters.
     */
    int getRadiusMeters();
}
