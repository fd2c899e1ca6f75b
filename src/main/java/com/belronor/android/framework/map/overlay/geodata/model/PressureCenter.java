/*
 * A pressure centre built from feed attributes. type decides HIGH or LOW, and the callout text is
 * the pressure formatted in the user's measurement units.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.ParserUtils;
import com.belronor.android.framework.utils.StringsHelper;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * A high or low pressure centre and its pressure in millibars.
 */
public class PressureCenter extends GeoObject {

    PressureCenter(List<LatLng> points, Map<String, String> values) {
        super(GeoDataType.PRESSURE_CENTER, points, values);
    }

    public PressureCenterType getType() {
        // valueOf needs the exact constant name, "HIGH" or "LOW". Any other text, or a missing
        // type, throws.
        return PressureCenterType.valueOf(getValue("type"));
    }

    /**
     * The pressure in the user's units.
     */
    @Override
    public CharSequence getDescription(WSIMapSettingsHolder settingsHolder, Context context) {
        // The pressure text is parsed by ParserUtils.floatValue with 0f as its second argument,
        // then formatted by StringsHelper using the unit settings.
        return StringsHelper.applyPressureUnitsForValue(context.getResources(), ParserUtils.floatValue(getValue("pressure"), 0f),
                settingsHolder.getSettings(WSIMapMeasurementUnitsSettings.class));
    }
}
