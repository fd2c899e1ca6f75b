/*
 * Supplies the temperature and speed units used to show values. Parsing sets the defaults, the
 * getters return the saved choice or else those defaults, and each setter saves a choice and then
 * tells every registered listener. Units are stored as enum names, so each read converts the name
 * back with valueOf.
 */
package com.belronor.android.framework.map;

import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xml.sax.Attributes;

/**
 * The units values are shown in: the defaults of {@code <MeasurementUnits temperature="F"
 * speed="MPH"/>} until the user chooses others, which are kept in the preferences.
 */
class WSIMapMeasurementUnitsSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIMapMeasurementUnitsSettings {
    private static final String PREF_TEMPERATURE = "units_temperature";
    private static final String PREF_SPEED = "units_speed";

    /**
     * Copy-on-write, so a listener may add or remove itself during a notification without
     * disturbing the loop.
     */
    private final List<OnMeasurementUnitsChangedListener> mListeners =
            new CopyOnWriteArrayList<OnMeasurementUnitsChangedListener>();
    /**
     * Used until parsing supplies other defaults.
     */
    private TemperatureUnit mDefaultTemperatureUnit = TemperatureUnit.F;
    private SpeedUnit mDefaultSpeedUnit = SpeedUnit.MPH;

    WSIMapMeasurementUnitsSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<Enum<?>>() {
            @Override
            protected String getTargetElementName() {
                return "MeasurementUnits";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // Both attributes must name an enum constant; for example, temperature="F" gives
                // TemperatureUnit.F.
                mDefaultTemperatureUnit = TemperatureUnit.valueOf(attributes.getValue("", "temperature"));
                mDefaultSpeedUnit = SpeedUnit.valueOf(attributes.getValue("", "speed"));
            }
        };
    }

    @Override
    public TemperatureUnit getCurrentTemperatureUnits() {
        // A saved name wins; with nothing saved, the current default's name is parsed back, so the
        // result follows whatever default parsing set.
        return TemperatureUnit.valueOf(mPrefs.getString(PREF_TEMPERATURE, mDefaultTemperatureUnit.name()));
    }

    @Override
    public void setCurrentTemperatureUnits(TemperatureUnit temperatureUnit) {
        // apply writes to disk later but updates the in-memory preferences at once, so a listener
        // that calls the getter already sees the new unit.
        mPrefs.edit().putString(PREF_TEMPERATURE, temperatureUnit.name()).apply();
        for (OnMeasurementUnitsChangedListener listener : mListeners) {
            listener.onTemperatureUnitChanged(temperatureUnit);
        }
    }

    @Override
    public SpeedUnit getCurrentSpeedUnits() {
        return SpeedUnit.valueOf(mPrefs.getString(PREF_SPEED, mDefaultSpeedUnit.name()));
    }

    @Override
    public void setCurrentSpeedUnits(SpeedUnit speedUnit) {
        mPrefs.edit().putString(PREF_SPEED, speedUnit.name()).apply();
        for (OnMeasurementUnitsChangedListener listener : mListeners) {
            listener.onSpeedUnitChanged(speedUnit);
        }
    }

    @Override
    public void addOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnMeasurementUnitsChangedListener(OnMeasurementUnitsChangedListener listener) {
        mListeners.remove(listener);
    }
}
