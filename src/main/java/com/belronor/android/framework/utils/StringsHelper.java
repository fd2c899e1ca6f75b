package com.belronor.android.framework.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.weather.R;

/**
 * String helpers for display texts.
 */
public final class StringsHelper {

    private static final double KILOMETERS_PER_MILE = 1.609344;

    private StringsHelper() {
    }

    public static String capitalizeFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * A distance in the user's distance units, rounded, e.g. "10 miles".
     *
     * @param valueInMeters whether the value is in metres; else it is in kilometres
     */
    public static String applyDistanceUnitsForValue(Resources resources, float value, boolean valueInMeters,
                                                    WSIMapMeasurementUnitsSettings unitsSettings) {
        double kilometers = valueInMeters ? value / 1000.0 : value;
        return unitsSettings.getCurrentDistanceUnits() == DistanceUnit.MILES
                ? resources.getString(R.string.distance_miles, Math.round(kilometers / KILOMETERS_PER_MILE))
                : resources.getString(R.string.distance_kilometers, Math.round(kilometers));
    }
}
