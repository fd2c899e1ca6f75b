package com.belronor.android.framework.app.weather;

import java.util.TimeZone;

/**
 * The time zone the weather server gives for a location.
 */
public class WSITimeZone {
    private final TimeZone mTimeZone;

    public WSITimeZone(String id) {
        // An id that Java does not know gives GMT rather than an error.
        mTimeZone = TimeZone.getTimeZone(id);
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }
}
