package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Which raster layer setting changed.
 */
public enum RasterLayerSettings {
    /**
     * One value for each of the three setters of the raster layer settings.
     */
    CURRENT_LAYER, TIME_DISPLAY_MODE, DATA_DISPLAY_MODE
}
