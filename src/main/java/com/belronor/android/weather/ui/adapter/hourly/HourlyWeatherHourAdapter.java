package com.belronor.android.weather.ui.adapter.hourly;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.PrecipitationForecast.PrecipitationEvent;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.SunRiseSet;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Fills one row of the hourly table: the hour in the location's time zone (on a day or night
 * colour), the sky, the precipitation under way, the wind and the temperature in the user's units.
 */
public class HourlyWeatherHourAdapter {
    /**
     * Miles to kilometres. For example, 100 kph shows as round(100 / 1.609344) = 62 mph.
     */
    private static final double KM_PER_MILE = 1.609344;

    private final View mRow;

    /**
     * The row's colours come from the list adapter, which has the skin; the hour's own colour marks
     * day or night.
     */
    public HourlyWeatherHourAdapter(View row, WeatherAppSkinSettings skinSettings) {
        mRow = row;
    }

    public void updateWithData(HourlyItem item, WSIAppSettingsManager settingsManager, TimeZone timeZone,
                               LayoutInflater inflater) {
        Context context = mRow.getContext();
        HourlyForecast forecast = item.mHourlyForecast;
        WSIMapMeasurementUnitsSettings units = settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class);

        SimpleDateFormat timeFormat = new SimpleDateFormat(DateTimeHelper.chooseFormat(R.string.hourly_time_pattern,
                R.string.hourly_time_pattern_h24, context));
        // The hour is formatted in the location's zone, not the device's. For example, 15:00 UTC
        // reads as 10 o'clock for a location at UTC-5.
        timeFormat.setTimeZone(timeZone);
        TextView time = (TextView) mRow.findViewById(R.id.hourly_time);
        time.setText(timeFormat.format(forecast.getValidDateUtc()));
        // Day or night is decided by the location's sunrise and sunset at that hour, not by the
        // clock.
        time.setBackgroundColor(context.getResources().getColor(item.mSunRiseSet.isDaylight(forecast.getValidDateUtc())
                ? R.color.hourly_day_background : R.color.hourly_night_background));

        ((TextView) mRow.findViewById(R.id.hourly_phrase)).setText(forecast.getPhrase());
        List<String> types = new ArrayList<String>();
        // Null events are treated as none, which gives an empty list and a hidden precipitation
        // line.
        for (PrecipitationEvent event : item.mPrecipitationEvents == null ? new PrecipitationEvent[0] : item.mPrecipitationEvents) {
            // Each type is listed once, in the order first met. For example, rain, rain, snow
            // shows as "rain, snow".
            if (!types.contains(event.getType())) {
                types.add(event.getType());
            }
        }
        TextView precipitation = (TextView) mRow.findViewById(R.id.hourly_precipitation);
        precipitation.setText(TextUtils.join(", ", types));
        precipitation.setVisibility(types.isEmpty() ? View.GONE : View.VISIBLE);

        // Any unit other than MPH shows the speed in kph.
        boolean mph = units.getCurrentSpeedUnits() == SpeedUnit.MPH;
        ((TextView) mRow.findViewById(R.id.hourly_wind)).setText(context.getString(
                mph ? R.string.hourly_wind_mph : R.string.hourly_wind_kph,
                Math.round(mph ? forecast.getWindSpeedKph() / KM_PER_MILE : forecast.getWindSpeedKph())));
        ((TextView) mRow.findViewById(R.id.hourly_temperature)).setText(
                StringsHelper.applyTemperatureUnits(context.getResources(), (float) forecast.getTemperatureC(), units));
    }

    /**
     * A row of the hourly table: an hour's data, or the header of the day the hour starts
     * ({@code mHeaderId} is the header's text, -1 for a data row).
     */
    public static class HourlyItem {
        public final HourlyForecast mHourlyForecast;
        public final int mHeaderId;
        private final PrecipitationEvent[] mPrecipitationEvents;
        private final SunRiseSet mSunRiseSet;

        public HourlyItem(HourlyForecast hourlyForecast, int headerId, PrecipitationEvent[] precipitationEvents,
                          SunRiseSet sunRiseSet) {
            mHourlyForecast = hourlyForecast;
            mHeaderId = headerId;
            mPrecipitationEvents = precipitationEvents;
            mSunRiseSet = sunRiseSet;
        }

        public boolean isHeaderItem() {
            // -1 marks a data row; any other value is a header's text id.
            return mHeaderId != -1;
        }
    }
}
