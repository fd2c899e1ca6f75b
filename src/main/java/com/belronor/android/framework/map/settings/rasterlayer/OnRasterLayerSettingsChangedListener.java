package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Told when a raster layer setting changes.
 */
public interface OnRasterLayerSettingsChangedListener {
    /**
     * The argument names only which setting changed, not its new value.
     */
    void onRasterLayerSettingsChanged(RasterLayerSettings changedSettings);
}
