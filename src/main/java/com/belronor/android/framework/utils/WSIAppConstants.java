package com.belronor.android.framework.utils;

import java.util.TimeZone;

/**
 * Constants shared by the framework and the app.
 */
public class WSIAppConstants {
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
}
