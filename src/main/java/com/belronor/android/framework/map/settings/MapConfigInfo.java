package com.belronor.android.framework.map.settings;

/**
 * Build-wide switches of the map SDK.
 */
public class MapConfigInfo {
    /** Writes the map SDK's debug logging. */
    public static final boolean DEBUG = false;
}
