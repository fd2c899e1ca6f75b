/*
 * Wraps inflated callout content in a FrameLayout and redraws it when measurement units change. It
 * subscribes to the unit settings only while attached to a window and sends each of the five unit
 * callbacks to updateView. By default, updateView and onSaveInstanceState do nothing and are meant
 * for subclasses to override.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

public class WSIMapGeoCalloutContentView extends FrameLayout implements OnMeasurementUnitsChangedListener {
    protected final WSIMapSettingsHolder mSettingsManager;

    /**
     * The given view is added at full width and wrap-content height. The settings holder is kept
     * for the attach and detach listener registration.
     */
    WSIMapGeoCalloutContentView(View view, WSIMapSettingsHolder settingsManager, Bundle savedInstanceState) {
        super(view.getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(view, layoutParams);
        mSettingsManager = settingsManager;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on attach and removal on detach, so a detached callout is not held
        // by the settings object or redrawn.
        mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class).addOnMeasurementUnitsChangedListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        mSettingsManager.getSettings(WSIMapMeasurementUnitsSettings.class)
                .removeOnMeasurementUnitsChangedListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Each unit callback ignores which unit changed and calls updateView.
     */
    @Override
    public void onSpeedUnitChanged(SpeedUnit speedUnit) {
        updateView();
    }

    @Override
    public void onTemperatureUnitChanged(TemperatureUnit temperatureUnit) {
        updateView();
    }

    @Override
    public void onDistanceUnitChanged(DistanceUnit distanceUnit) {
        updateView();
    }

    /**
     * Hook for subclasses to save their own state, as the pager view does with its current page.
     */
    public void onSaveInstanceState(Bundle outState) {
        // no-op
    }

    @Override
    public void onHeightUnitChanged(HeightUnit heightUnit) {
        updateView();
    }
    
    @Override
    public void onPressureUnitChanged(PressureUnit pressureUnit) {
        updateView();
    }

    protected void updateView() {
        // default behavior - view doesn't support updates
    }
}
