package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;

import java.util.Locale;

/**
 * A raster layer of the map as the app config describes it: its data, its own id (none for a layer
 * the app cannot identify), name, logo, legend, warning and whether it loops and has a future.
 */
public class Layer {
    private final LayerDefinition mLayerDefinition;
    private final LayerId mLayerID;
    private final String mName;
    private final int mLogoNameResource;
    private final String mLegendImageName;
    private final String mWarningText;
    private final boolean mShowLoop;
    private final boolean mFutureSupported;

    /**
     * @param legendImageName the legend drawable's name; "%s" in it stands for the temperature
     *                        unit ("c" or "f"). Null for no legend.
     */
    public Layer(LayerDefinition layerDefinition, LayerId layerID, String name, int logoNameResource,
                 String legendImageName, String warningText, boolean showLoop, boolean futureSupported) {
        mLayerDefinition = layerDefinition;
        mLayerID = layerID;
        mName = name;
        mLogoNameResource = logoNameResource;
        mLegendImageName = legendImageName;
        mWarningText = warningText;
        mShowLoop = showLoop;
        mFutureSupported = futureSupported;
    }

    public LayerDefinition getLayerDefinition() {
        return mLayerDefinition;
    }

    public LayerId getLayerID() {
        return mLayerID;
    }

    public String getName() {
        return mName;
    }

    /**
     * The logo's drawable id, or -1.
     */
    public int getLogoNameResource() {
        return mLogoNameResource;
    }

    public String getWarningText() {
        return mWarningText;
    }

    public boolean isShowLoop() {
        return mShowLoop;
    }

    /**
     * A legend is shown exactly when a legend name was given.
     */
    public boolean isShowLegend() {
        return mLegendImageName != null;
    }

    public boolean isFutureSupported() {
        return mFutureSupported;
    }

    public String getLegendImageName(WSIMapMeasurementUnitsSettings unitsSettings) {
        // For example, "legend_%s" with Celsius gives "legend_c". Locale.US keeps the lower-casing
        // independent of the device locale. Any other format specifier or a lone "%" in the name
        // makes String.format throw.
        return mLegendImageName == null ? null : String.format(mLegendImageName,
                unitsSettings.getCurrentTemperatureUnits().name().toLowerCase(Locale.US));
    }

    @Override
    public boolean equals(Object o) {
        // Equality and hashing use the data id alone. Two layers with the same data id but a
        // different LayerId or name are equal, so in a set or map one replaces the other.
        return o instanceof Layer && ((Layer) o).mLayerDefinition.getId().equals(mLayerDefinition.getId());
    }

    @Override
    public int hashCode() {
        return mLayerDefinition.getId().hashCode();
    }
}
