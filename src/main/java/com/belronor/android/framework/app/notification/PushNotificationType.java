package com.belronor.android.framework.app.notification;

/**
 * The kinds of push alerts, each under the id the push server sends in its "typ" field.
 */
public enum PushNotificationType {
    WATCH_WARNINGS("ww"),
    GCM_SPATIAL("spatial"),
    LIGHTNING("lightning"),
    ADHOC("adhoc"),
    /**
     * The ids must match the server's "typ" values and are sent back in "types". Reordering
     * changes the order of that list and the notification ids based on ordinal.
     */
    PRECIPITATION("precip");

    private final String mStringId;

    PushNotificationType(String stringId) {
        mStringId = stringId;
    }

    public String getStringId() {
        return mStringId;
    }

    /**
     * The type sent under that id, or null for an unknown one.
     */
    public static PushNotificationType fromStringId(String stringId) {
        for (PushNotificationType type : values()) {
            // An unknown or null id matches nothing and gives null.
            if (type.mStringId.equals(stringId)) {
                return type;
            }
        }
        return null;
    }
}
