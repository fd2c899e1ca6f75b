package com.belronor.android.framework.app.weather;

/**
 * The weather of a location. Its forecasts come with the weather data loading.
 */
public class WeatherInfo {
}
