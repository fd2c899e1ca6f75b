package com.belronor.android.framework.map.overlay;

import android.content.Context;

import com.belronor.android.framework.map.settings.WSIMapSettingsManager;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;

/**
 * Creates the overlays that the map's settings enable.
 */
public final class WSIMapOverlaysFactory {
    /** The raster layer, by its id in the app config, that shows wind particles. */
    public static final String WIND_LAYER_ID = "Wind";

    private WSIMapOverlaysFactory() {
    }

    /**
     * The overlay that draws a raster layer on the GL view, or null when the layer has none.
     */
    public static AbstractWSIMapOverlay createRasterLayerOverlay(Context context, WSIMapSettingsManager settingsManager, Layer layer) {
        // Only the Wind layer has a GL overlay here. The id match is case-sensitive, and a null
        // layer gives null like any other.
        if (layer != null && WIND_LAYER_ID.equals(layer.getLayerDefinition().getId())) {
            return new WSIWindParticlesMapOverlayImpl(context, settingsManager);
        }
        return null;
    }
}
