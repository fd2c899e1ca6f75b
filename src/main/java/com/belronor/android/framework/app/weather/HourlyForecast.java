/*
 * Holds one hour of the forecast parsed from an Hour element: the time it is valid for, the
 * temperature, the wind speed and a phrase, all fixed at construction.
 */
package com.belronor.android.framework.app.weather;

import java.util.Date;

/**
 * The forecast of one hour: temperature in degrees Celsius, wind in km/h, and the sky's phrase.
 */
public class HourlyForecast {
    /**
     * Built from epoch milliseconds, so it carries no zone of its own; the location's zone travels
     * separately in WeatherInfo.
     */
    private final Date mValidDateUtc;
    private final double mTemperatureC;
    private final double mWindSpeedKph;
    private final String mPhrase;

    public HourlyForecast(Date validDateUtc, double temperatureC, double windSpeedKph, String phrase) {
        mValidDateUtc = validDateUtc;
        mTemperatureC = temperatureC;
        mWindSpeedKph = windSpeedKph;
        mPhrase = phrase;
    }

    public Date getValidDateUtc() {
        return mValidDateUtc;
    }

    public double getTemperatureC() {
        return mTemperatureC;
    }

    public double getWindSpeedKph() {
        return mWindSpeedKph;
    }

    public String getPhrase() {
        return mPhrase;
    }
}
