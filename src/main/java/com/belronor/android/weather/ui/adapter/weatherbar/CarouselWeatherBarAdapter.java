/*
 * Fills the home screen's weather bar from a WeatherInfo: the location's short description, then
 * the temperature in the user's units and the phrase of the first hourly forecast whose hour has
 * not yet ended. When there is no such forecast, the temperature field shows a no-data string and
 * the phrase is cleared. reset blanks all three fields. The bar's background comes from the header
 * skin, and a tap on it navigates to the hourly screen.
 */
package com.belronor.android.weather.ui.adapter.weatherbar;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

/**
 * The home screen's weather bar: the current location's name and its conditions of the current
 * hour (temperature in the user's unit and sky); a tap opens the hourly forecast.
 */
public class CarouselWeatherBarAdapter extends WeatherViewAdapter {
    /**
     * One hour in milliseconds: the span a forecast's valid time covers in updateView.
     */
    private static final long HOUR_MS = 60 * 60 * 1000L;

    private final View mBar;

    /**
     * @param daysNumber the days of the daily page; the bar itself shows the current hour only
     */
    public CarouselWeatherBarAdapter(View bar, WeatherAppSkinSettings skinSettings, int daysNumber,
                                     final Navigator navigator) {
        mBar = bar;
        mBar.setBackgroundColor(skinSettings.getHeaderSkin().color);
        mBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.navigateTo(DestinationEndPoint.HOURLY, null, Navigator.NavigationAction.CLICK_VIA_MENU);
            }
        });
    }

    @Override
    protected void updateView(WeatherInfo weatherInfo, WSIAppSettingsManager settingsManager) {
        Context context = mBar.getContext();
        HourlyForecast now = null;
        // Takes the first forecast in list order whose hour is still running. With the clock at
        // 10:20, a 09:00 entry ends at 10:00 and is skipped, while a 10:00 entry ends at 11:00 and
        // is chosen. An empty list, or one whose entries have all ended, leaves now null.
        for (HourlyForecast forecast : weatherInfo.getHourlyForecasts()) {
            if (forecast.getValidDateUtc().getTime() + HOUR_MS > System.currentTimeMillis()) {
                now = forecast;
                break;
            }
        }
        // A missing location gives an empty name rather than failing.
        text(R.id.weather_bar_location, weatherInfo.getLocation() == null ? ""
                : weatherInfo.getLocation().getShortDescription());
        // The location is set before this early return, so it still shows when there is no current
        // hourly data.
        if (now == null) {
            text(R.id.weather_bar_temperature, context.getString(R.string.weather_bar_no_data));
            text(R.id.weather_bar_phrase, "");
            return;
        }
        text(R.id.weather_bar_temperature, StringsHelper.applyTemperatureUnits(context.getResources(),
                (float) now.getTemperatureC(), settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)));
        text(R.id.weather_bar_phrase, now.getPhrase());
    }

    @Override
    public void reset() {
        text(R.id.weather_bar_location, "");
        text(R.id.weather_bar_temperature, "");
        text(R.id.weather_bar_phrase, "");
    }

    /**
     * Looks the view up on each call; an id absent from the bar's layout makes this throw.
     */
    private void text(int id, String text) {
        ((TextView) mBar.findViewById(id)).setText(text);
    }
}
