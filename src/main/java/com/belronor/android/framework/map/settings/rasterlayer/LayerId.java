package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * The app's own name for a raster layer, under which its choices are kept.
 */
public class LayerId {
    /**
     * No equals or hashCode here, so two LayerIds with the same identifier are not equal.
     */
    private final String mLayerIdentifier;

    public LayerId(String layerIdentifier) {
        mLayerIdentifier = layerIdentifier;
    }

    public String getLayerIdentifier() {
        return mLayerIdentifier;
    }
}
