package com.belronor.android.framework.app.weather;

import com.belronor.android.framework.app.settings.location.WSILocation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * The weather of a location: its hourly and daily forecasts, its precipitation events and its time
 * zone. An empty one stands for weather that could not be had.
 */
public class WeatherInfo {
    private final WSILocation mLocation;
    private final WSITimeZone mTimeZone;
    private final List<HourlyForecast> mHourlyForecasts;
    private final SortedMap<Date, DailyForecast> mDailyForecasts;
    private final PrecipitationForecast mPrecipitationForecast;

    /**
     * An empty one has a null location, time zone and precipitation forecast but empty forecast
     * collections. Callers must check those three for null.
     */
    public WeatherInfo() {
        this(null, null, new ArrayList<HourlyForecast>(), new TreeMap<Date, DailyForecast>(), null);
    }

    public WeatherInfo(WSILocation location, WSITimeZone timeZone, List<HourlyForecast> hourlyForecasts,
                       SortedMap<Date, DailyForecast> dailyForecasts, PrecipitationForecast precipitationForecast) {
        mLocation = location;
        mTimeZone = timeZone;
        // The caller's collections are stored as given, so later changes to them show through the
        // getters.
        mHourlyForecasts = hourlyForecasts;
        mDailyForecasts = dailyForecasts;
        mPrecipitationForecast = precipitationForecast;
    }

    public WSILocation getLocation() {
        return mLocation;
    }

    public WSITimeZone getWSITimeZone() {
        return mTimeZone;
    }

    public List<HourlyForecast> getHourlyForecasts() {
        // This returns the stored list itself, not a copy.
        return mHourlyForecasts;
    }

    /**
     * The daily forecasts by the start of their day.
     */
    public SortedMap<Date, DailyForecast> getDailyForecasts() {
        return mDailyForecasts;
    }

    public PrecipitationForecast getPrecipitationForecast() {
        return mPrecipitationForecast;
    }
}
