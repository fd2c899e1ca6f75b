package com.belronor.android.framework.app.notification;

import java.util.Locale;

/**
 * What a push alert carries.
 */
public abstract class AbstractPushInfo {

    /**
     * Holds only static helpers; the private constructor keeps it from being made.
     */
    private AbstractPushInfo() {
    }

    /**
     * The sound's name as a resource name: without its extension, in lower case, other characters
     * than letters and digits made "_"; e.g. "Alert-1.caf" gives "alert_1".
     */
    public static String fixSoundName(String sound) {
        // Null gives an empty name.
        if (sound == null) {
            return "";
        }
        int extension = sound.lastIndexOf('.');
        // A dot at position 0 is not taken as an extension: ".caf" gives "_caf".
        String name = extension > 0 ? sound.substring(0, extension) : sound;
        return name.toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
    }
}
