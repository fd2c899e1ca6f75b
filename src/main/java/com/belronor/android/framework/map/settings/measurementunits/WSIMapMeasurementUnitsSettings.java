package com.belronor.android.framework.map.settings.measurementunits;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * The units values are shown in: the app config's defaults and the user's choices.
 */
public interface WSIMapMeasurementUnitsSettings extends WSIMapSettings {
    /**
     * Only speed and temperature can be read and set here, though listeners also hear of distance,
     * height and pressure changes.
     */
    SpeedUnit getCurrentSpeedUnits();

    void setCurrentSpeedUnits(SpeedUnit speedUnit);

    TemperatureUnit getCurrentTemperatureUnits();

    void setCurrentTemperatureUnits(TemperatureUnit temperatureUnit);

    void addOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener listener);

    void removeOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener listener);
}
