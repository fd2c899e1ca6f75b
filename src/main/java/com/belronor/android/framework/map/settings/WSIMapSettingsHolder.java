package com.belronor.android.framework.map.settings;

/**
 * Represents holder of the map settings
 */

public interface WSIMapSettingsHolder {

    /**
     * Returns the settings object of the requested type; the result is typed by the class passed
     * in, so no cast is needed at the call site.
     */
    public <T extends WSIMapSettings> T getSettings(Class<T> settingsClass);
}
