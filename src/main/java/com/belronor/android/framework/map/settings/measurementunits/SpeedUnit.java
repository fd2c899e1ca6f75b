package com.belronor.android.framework.map.settings.measurementunits;

/**
 * The units wind speed is shown in.
 */
public enum SpeedUnit {
    /**
     * Anything keyed by name() must follow if a constant is renamed.
     */
    MPH, KPH, KNOTS
}
