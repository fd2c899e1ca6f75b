package com.belronor.android.framework.map.settings.measurementunits;

/**
 * The units pressure is shown in.
 */
public enum PressureUnit {
    /**
     * Anything keyed by name() must follow if a constant is renamed.
     */
    INCHES, MILLIBARS
}
