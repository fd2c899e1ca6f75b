package com.belronor.android.framework.map.settings;

/**
 * One settings mode: a set of settings objects under a mode id.
 */
public interface WSIMapSettingsMode {

    /**
     * The default mode; a mode that lacks a settings type falls back to it.
     */
    int MODE_MAP = 1;

    /**
     * The id this mode is known by, such as MODE_MAP.
     */
    int getModeId();
}
