/*
 * Offers Celsius and Fahrenheit as a settings option list, showing localized names and saving the
 * choice in the map measurement units settings. initializeContent loads the settings and builds
 * two maps, one from localized name to unit and one from unit back to name, before the base class
 * builds the list. The option getters and the click handler translate through those maps.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TemperatureUnitsFragment extends SettingsOptionListFragment {
    private WSIMapMeasurementUnitsSettings mMeasurementUnitsSettings;
    private Map<String, TemperatureUnit> mNameTemperatureUnitMap;
    /**
     * Both maps hold the same two pairs in opposite directions; if the two names were the same
     * string, the name map would keep only F.
     */
    private Map<TemperatureUnit, String> mTemperatureUnitNameMap;

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.TEMPERATURE_UNITS_SETTINGS;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        mMeasurementUnitsSettings = mWsiApp.getSettingsManager().getSettings(
                WSIMapMeasurementUnitsSettings.class);
        initTemperatureUnitNames();
        // Super is called last because the option getters read the settings and maps set just
        // above.
        super.initializeContent(inflater, content);
    }

    @Override
    protected String getHeaderTitle() {
        return getContext().getResources().getString(R.string.settings_temperature_title);
    }

    @Override
    protected int getOptionsCount() {
        // Fixed at two, matching the two entries put into each map.
        return 2;
    }

    @Override
    protected List<String> getOptionNames() {
        // HashMap key order is unspecified, so the order of the two names in the list isn't fixed.
        return new ArrayList<String>(mNameTemperatureUnitMap.keySet());
    }

    @Override
    protected String getCurrentOption() {
        // Returns null if the stored unit is neither C nor F.
        return mTemperatureUnitNameMap.get(mMeasurementUnitsSettings.getCurrentTemperatureUnits());
    }

    @Override
    protected void onOptionClicked(String chosenOptionName) {
        // A name not found in the map passes null to the settings.
        mMeasurementUnitsSettings.setCurrentTemperatureUnits(
                mNameTemperatureUnitMap.get(chosenOptionName));
    }

    private void initTemperatureUnitNames() {
        mNameTemperatureUnitMap = new HashMap<String, TemperatureUnit>(2);
        mTemperatureUnitNameMap = new HashMap<TemperatureUnit, String>(2);
        Resources r = getContext().getResources();
        mNameTemperatureUnitMap.put(r.getString(R.string.settings_temp_unit_c), TemperatureUnit.C);
        mNameTemperatureUnitMap.put(r.getString(R.string.settings_temp_unit_f), TemperatureUnit.F);

        mTemperatureUnitNameMap.put(TemperatureUnit.C,
                r.getString(R.string.settings_temp_unit_c));
        mTemperatureUnitNameMap.put(TemperatureUnit.F,
                r.getString(R.string.settings_temp_unit_f));
    }
}
