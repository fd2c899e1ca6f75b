package com.belronor.android.framework.utils;

/**
 * Parses config values, with a default for values that are missing or malformed.
 */
public final class ParserUtils {

    private ParserUtils() {
    }

    public static int intValue(String value, int defaultValue) {
        try {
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

    public static boolean getBooleanValue(String value) {
        return value != null && Boolean.parseBoolean(value.trim());
    }
}
