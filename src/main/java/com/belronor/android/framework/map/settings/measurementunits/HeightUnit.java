package com.belronor.android.framework.map.settings.measurementunits;

/**
 * The units height is shown in.
 */
public enum HeightUnit {
    /**
     * Anything keyed by name() must follow if a constant is renamed.
     */
    FEET, METERS
}
