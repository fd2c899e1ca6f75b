/*
 * Declares one callback for each measurement kind; each callback receives the newly chosen unit of
 * that kind.
 */
package com.belronor.android.framework.map.settings.measurementunits;

/**
 * Told when the user changes a measurement unit.
 */
public interface OnMeasurementUnitsChangedListener {
    void onSpeedUnitChanged(SpeedUnit speedUnit);

    void onTemperatureUnitChanged(TemperatureUnit temperatureUnit);

    void onDistanceUnitChanged(DistanceUnit distanceUnit);

    void onHeightUnitChanged(HeightUnit heightUnit);

    void onPressureUnitChanged(PressureUnit pressureUnit);
}
