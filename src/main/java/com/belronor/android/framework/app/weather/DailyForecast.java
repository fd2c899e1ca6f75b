/*
 * Holds one day's sunrise and sunset in final fields set once. WeatherDataProvider fills them from
 * a Day element's millisecond attributes, and WeatherInfo keys them by the day's date.
 */
package com.belronor.android.framework.app.weather;

import java.util.Date;

/**
 * The forecast of one day: its sunrise and sunset.
 */
public class DailyForecast {
    private final Date mSunriseUtc;
    private final Date mSunsetUtc;

    public DailyForecast(Date sunriseUtc, Date sunsetUtc) {
        mSunriseUtc = sunriseUtc;
        mSunsetUtc = sunsetUtc;
    }

    public Date getSunriseUtc() {
        return mSunriseUtc;
    }

    public Date getSunsetUtc() {
        return mSunsetUtc;
    }
}
