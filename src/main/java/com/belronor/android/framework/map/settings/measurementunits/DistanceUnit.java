package com.belronor.android.framework.map.settings.measurementunits;

/**
 * The units distance is shown in.
 */
public enum DistanceUnit {
    /**
     * Anything keyed by name() must follow if a constant is renamed.
     */
    MILES, KILOMETERS
}
