package com.belronor.android.framework.app.settings;

/**
 * Build-wide switches for diagnostics.
 */
public class AppConfigInfo {
    /** Writes the framework's debug logging. */
    public static boolean DEBUG = false;
    /** Logs every analytics record before it is sent. */
    public static boolean DUMP_OMNITURE_ANALYTICS_DATA = false;
}
