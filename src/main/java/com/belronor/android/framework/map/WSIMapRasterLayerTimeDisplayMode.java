package com.belronor.android.framework.map;

/**
 * Whether the map shows the current layer's past or its forecast.
 */
public enum WSIMapRasterLayerTimeDisplayMode {
    /**
     * Handed to the delegate's onActiveRasterLayerTimeDisplayModeChanged.
     */
    PAST, FUTURE
}
