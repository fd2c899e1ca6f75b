package com.belronor.android.framework.app.ui.adapter;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * Fills a screen's views from the weather of the current location.
 */
public abstract class WeatherViewAdapter {

    /**
     * Shows the weather loaded for a location, when the adapter follows that location.
     */
    public void onWeatherUpdated(WSILocation location, WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        if (adapterUpdateRequired(location)) {
            updateView(weatherInfo, settingsManager);
        }
    }

    /**
     * Shows no weather, when that of the location could not be had.
     */
    public void onWeatherUpdateFailed(WSILocation location, WSIAppSettingsManager settingsManager) {
        // A failure is shown as an empty WeatherInfo and passes the same location check as an
        // update.
        onWeatherUpdated(location, new WeatherInfo(), settingsManager);
    }

    /**
     * Clears what the views show.
     */
    public void reset() {
    }

    /**
     * By default the weather of every location is shown; override to follow only one.
     */
    protected boolean adapterUpdateRequired(WSILocation location) {
        return true;
    }

    /**
     * Called only when adapterUpdateRequired is true for the location.
     */
    protected abstract void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager);
}
