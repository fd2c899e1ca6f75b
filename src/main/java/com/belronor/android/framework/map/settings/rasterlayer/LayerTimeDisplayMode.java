package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Whether the current layer shows its past frames or its forecast ones.
 */
public enum LayerTimeDisplayMode {
    PAST, FUTURE;

    /**
     * Every layer has a past; only some have a forecast.
     */
    public boolean supported(Layer layer, WSIMapRasterLayerOverlaySettings settings) {
        // The settings argument is not consulted. Only the layer's future flag matters.
        return this == PAST || layer.isFutureSupported();
    }
}
