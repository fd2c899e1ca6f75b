package com.belronor.android.framework.map.settings.measurementunits;

/**
 * The units temperature is shown in.
 */
public enum TemperatureUnit {
    /**
     * Layer lower-cases these names into legend drawable names. Renaming F or C changes which
     * legend is looked up.
     */
    F, C
}
