package com.belronor.android.framework.app.ui.adapter;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * Fills a screen's views from the weather of the current location.
 */
public abstract class WeatherViewAdapter {

    protected abstract void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager);
}
