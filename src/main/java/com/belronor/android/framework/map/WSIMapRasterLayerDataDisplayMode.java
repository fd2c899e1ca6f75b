package com.belronor.android.framework.map;

/**
 * Whether the map plays the current layer's frames in a loop or shows one of them.
 */
public enum WSIMapRasterLayerDataDisplayMode {
    /**
     * The raster layer settings store LayerDataDisplayMode, not this enum.
     */
    LOOPING, STATIC
}
