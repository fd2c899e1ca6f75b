package com.belronor.android.framework.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import java.util.Locale;

/**
 * String helpers for display texts. Values come in metric units (degrees Celsius, m/s, metres or
 * kilometres, millibars) and are shown in the user's: temperature by the temperature unit, speed by
 * the speed unit, and distance, height and pressure with the speed unit's system (imperial with
 * mph, metric with km/h).
 */
public final class StringsHelper {

    private static final float KM_PER_MILE = 1.609344f;
    private static final float METRES_PER_FOOT = 0.3048f;
    private static final float MB_PER_INCH = 33.8639f;
    /**
     * 1 km/h is 1/3.6 m/s, so 10 m/s shows as 36 km/h.
     */
    private static final float MPS_PER_KPH = 1 / 3.6f;
    /**
     * 10 m/s is 22.37 mph, shown rounded as 22.
     */
    private static final float MPS_PER_MPH = 0.44704f;

    private StringsHelper() {
    }

    /**
     * Null and empty text come back unchanged. Only the first char is upper-cased, with no locale
     * rules.
     */
    public static String capitalizeFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }

    /**
     * Example: 21.5 degrees Celsius shows as round(70.7) = 71 in Fahrenheit, or round(21.5) = 22
     * in Celsius. Halves round up, so -0.5 shows as 0.
     */
    public static String applyTemperatureUnits(Resources res, float celsius, WSIMapMeasurementUnitsSettings settings) {
        return settings.getCurrentTemperatureUnits() == TemperatureUnit.F
                ? Math.round(celsius * 9 / 5 + 32) + res.getString(R.string.units_temperature_f)
                : Math.round(celsius) + res.getString(R.string.units_temperature_c);
    }

    /**
     * @param inMeters whether the value is in metres rather than kilometres
     */
    public static String applyDistanceUnitsForValue(Resources res, float value, boolean inMeters,
            WSIMapMeasurementUnitsSettings settings) {
        // Example: 2500 metres is 2.5 km, shown as 2.5 km or 1.6 miles (2.5 / 1.609344 = 1.553).
        float km = inMeters ? value / 1000 : value;
        return isImperial(settings) ? format(km / KM_PER_MILE) + " " + res.getString(R.string.units_distance_miles)
                : format(km) + " " + res.getString(R.string.units_distance_km);
    }

    public static String applySpeedUnitsForMpsValue(Resources res, float mps, WSIMapMeasurementUnitsSettings settings) {
        // Example: 10 m/s shows as 36 km/h or 22 mph.
        return Math.round(mps / getMpsPerSpeedUnit(settings)) + " " + getSpeedUnitName(res, settings);
    }

    public static String applyHeightUnitsForValue(Resources res, float metres, WSIMapMeasurementUnitsSettings settings) {
        // Example: 100 metres shows as 328.1 feet.
        return isImperial(settings) ? format(metres / METRES_PER_FOOT) + " " + res.getString(R.string.units_height_feet)
                : format(metres) + " " + res.getString(R.string.units_height_metres);
    }

    public static String applyPressureUnitsForValue(Resources res, float millibars, WSIMapMeasurementUnitsSettings settings) {
        // Inches get two decimals and millibars none. 1013.25 mb shows as 29.92 inches or 1013 mb.
        return isImperial(settings)
                ? String.format(Locale.US, "%.2f", millibars / MB_PER_INCH) + " " + res.getString(R.string.units_pressure_inches)
                : Math.round(millibars) + " " + res.getString(R.string.units_pressure_millibars);
    }

    /**
     * A speed with the name of the user's unit.
     *
     * @param inMps whether the speed is in m/s, to be converted, rather than in the user's unit
     */
    public static String getSpeedString(Resources res, int speed, boolean inMps, WSIMapMeasurementUnitsSettings settings) {
        // The int is divided as a float, so 5 m/s gives round(18.0) = 18 km/h.
        return (inMps ? Math.round(speed / getMpsPerSpeedUnit(settings)) : speed) + " " + getSpeedUnitName(res, settings);
    }

    /**
     * The compass point of an azimuth in degrees: N, NE, E, SE, S, SW, W or NW.
     */
    public static String getStrDirectionFromAzimuth(Resources res, int azimuth, WSIMapMeasurementUnitsSettings settings) {
        // Negative azimuths and those of 360 or more are first folded into 0..359. Each point then
        // covers 45 degrees centred on it, and the final % 8 turns 337.5 and up back into N.
        // Example: -30 becomes 330, 330 / 45 = 7.33, which rounds to 7, NW.
        int point = Math.round(((azimuth % 360 + 360) % 360) / 45f) % 8;
        String north = res.getString(R.string.wind_direction_n);
        String south = res.getString(R.string.wind_direction_s);
        String east = res.getString(R.string.wind_direction_e);
        String west = res.getString(R.string.wind_direction_w);
        // The points run clockwise from north, in the order of the index above.
        String[] points = {north, north + east, east, south + east, south, south + west, west, north + west};
        return points[point];
    }

    /**
     * A coordinate as its size and the letter of its side, e.g. 12.35N.
     */
    public static String formatMapCoordinates(String positiveLetter, String negativeLetter, float value) {
        // The output always has two decimals and a dot. Zero takes the positive letter, and -0.004
        // prints 0.00 with the negative letter.
        return String.format(Locale.US, "%.2f", Math.abs(value)) + (value < 0 ? negativeLetter : positiveLetter);
    }

    private static float getMpsPerSpeedUnit(WSIMapMeasurementUnitsSettings settings) {
        return isImperial(settings) ? MPS_PER_MPH : MPS_PER_KPH;
    }

    private static String getSpeedUnitName(Resources res, WSIMapMeasurementUnitsSettings settings) {
        return res.getString(isImperial(settings) ? R.string.units_speed_mph : R.string.units_speed_kph);
    }

    private static boolean isImperial(WSIMapMeasurementUnitsSettings settings) {
        return settings.getCurrentSpeedUnits() == SpeedUnit.MPH;
    }

    private static String format(float value) {
        // Locale.US keeps the decimal mark a dot on every device.
        return String.format(Locale.US, "%.1f", value);
    }
}
