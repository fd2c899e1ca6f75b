package com.belronor.android.framework.map.settings;

/**
 * Holds the settings of every mode and a stack of modes; the mode on top answers
 * {@link #getSettings(Class)}.
 */
public interface WSIMapSettingsManager extends WSIMapSettingsHolder {

    <T extends WSIMapSettings> T getSettings(Class<T> settingsClass, int mode);

    /**
     * Puts the mode on top, so getSettings(Class) answers from it until it is popped.
     */
    void pushSettingsMode(int mode);

    /**
     * Returns to the mode below; the default mode is never popped.
     */
    void popSettingsMode();
}
