/*
 * Settings screen where the user picks the wind speed unit, either kilometres or miles per hour.
 * initializeContent first fetches the measurement-units settings and builds two maps between
 * localized labels and SpeedUnit values. Only then does it run the parent's initialization,
 * because getOptionNames, getCurrentOption and onOptionClicked all read those maps. A click writes
 * the chosen unit straight back into the shared settings object.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WindSpeedFragment extends SettingsOptionListFragment {

    private WSIMapMeasurementUnitsSettings mMeasurementUnitsSettings;
    /**
     * Label-to-unit lookup, used to turn a clicked option label back into a SpeedUnit.
     */
    private Map<String,SpeedUnit> mNameSpeedUnitMap;
    /**
     * Unit-to-label lookup, used to show which label matches the stored unit.
     */
    private Map<SpeedUnit,String> mSpeedUnitNameMap;


    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.SPEED_UNITS_SETTINGS;
    }

    @Override
    protected void initializeContent(LayoutInflater layoutInflater,View contentView) {
        mMeasurementUnitsSettings = mWsiApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class);
        initSpeedUnitNames();
        super.initializeContent(layoutInflater,contentView);
    }

    @Override
    protected String getHeaderTitle() {
        return getContext().getResources().getString(R.string.settings_wind_speed_title);
    }

    @Override
    protected int getOptionsCount() {
        // Hard-coded to match the two entries added in initSpeedUnitNames, so adding a unit means
        // changing both.
        return 2;
    }

    @Override
    protected List<String> getOptionNames() {
        // Built from HashMap keys, so the display order of the two labels is not fixed by this
        // code.
        return new ArrayList<>(mNameSpeedUnitMap.keySet());
    }

    @Override
    protected String getCurrentOption() {
        // Yields null if the stored unit is neither KPH nor MPH.
        return mSpeedUnitNameMap.get(mMeasurementUnitsSettings.getCurrentSpeedUnits());
    }

    @Override
    protected void onOptionClicked(String optionName) {
        // A label not present in the map passes null to the setter.
        mMeasurementUnitsSettings.setCurrentSpeedUnits(mNameSpeedUnitMap.get(optionName));
    }

    /**
     * Both maps come from the same two string resources, so each is the inverse of the other; if
     * both strings resolve to identical text, the label map holds only one entry.
     */
    private void initSpeedUnitNames() {
        mNameSpeedUnitMap = new HashMap<>(2);
        mSpeedUnitNameMap = new HashMap<>(2);
        Resources resources = getContext().getResources();
        mNameSpeedUnitMap.put(resources.getString(R.string.settings_speed_unit_kph),SpeedUnit.KPH);
        mNameSpeedUnitMap.put(resources.getString(R.string.settings_speed_unit_mph),SpeedUnit.MPH);
        mSpeedUnitNameMap.put(SpeedUnit.KPH,resources.getString(R.string.settings_speed_unit_kph));
        mSpeedUnitNameMap.put(SpeedUnit.MPH,resources.getString(R.string.settings_speed_unit_mph));
    }

}
