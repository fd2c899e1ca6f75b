/*
 * Parses numbers, dates and booleans from config strings and never throws on bad input. A null or
 * unparsable value yields the caller's default, or null for dates.
 */
package com.belronor.android.framework.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses config values, with a default for values that are missing or malformed.
 */
public final class ParserUtils {

    private ParserUtils() {
    }

    public static int intValue(String value, int defaultValue) {
        try {
            // trim lets " 42 " parse as 42. "4.2", "" and values beyond the int range, such as
            // "3000000000", give the default. A null value throws NullPointerException here, which
            // is caught below.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static long longValue(String value, long defaultValue) {
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    public static float floatValue(String value, float defaultValue) {
        try {
            // Float.parseFloat also accepts forms such as "1e3" and "NaN".
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return defaultValue;
        }
    }

    /**
     * The date the format reads from the value, or null when it reads none.
     */
    public static Date dateValue(String value, SimpleDateFormat format) {
        try {
            // parse reads from the start of the string and may ignore trailing text. Text it
            // cannot read at all gives null.
            return format.parse(value.trim());
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static boolean getBooleanValue(String value) {
        // Gives true only for "true" in any letter case after trimming. Everything else, null
        // included, gives false.
        return value != null && Boolean.parseBoolean(value.trim());
    }
}
