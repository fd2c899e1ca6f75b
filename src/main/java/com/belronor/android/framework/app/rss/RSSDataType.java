package com.belronor.android.framework.app.rss;

/**
 * The kinds of RSS data the app loads.
 */
public enum RSSDataType {
    /**
     * Passed to every listener call, telling which kind of data the call is about.
     */
    MRSS_HEADLINE
}
