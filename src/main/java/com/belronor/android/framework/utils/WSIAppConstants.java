package com.belronor.android.framework.utils;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Constants shared by the framework and the app.
 */
public class WSIAppConstants {
    /**
     * A fixed zone with no daylight saving, for times kept in GMT.
     */
    public static final TimeZone GMT = TimeZone.getTimeZone("GMT");
    /** The locale of the app's own texts, used where the device's language has none. */
    public static final Locale DEFAULT_LOCALE = Locale.ENGLISH;
}
