package com.belronor.android.framework.map.settings.rasterlayer;

import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.Collection;
import java.util.Map;

/**
 * The map's raster layers from the app config and the user's choice among them: the current layer,
 * whether it loops and whether it shows its past or its forecast.
 */
public interface WSIMapRasterLayerOverlaySettings extends WSIMapSettings {

    /**
     * The layers the app can identify, by their data id.
     */
    Map<String, Layer> getMapLayers();

    /**
     * The layers without a LayerId, which getMapLayers leaves out.
     */
    Collection<Layer> getUnidentifiableMapLayers();

    boolean isLayerIdentifiable(Layer layer);

    Layer getCurrentMapLayer();

    Layer getCurrentLayer();

    void setCurrentMapLayer(Layer layer);

    LayerDataDisplayMode getCurrentLayerDataDisplayMode();

    void setCurrentLayerDataDisplayMode(LayerDataDisplayMode mode);

    LayerTimeDisplayMode getCurrentLayerTimeDisplayMode();

    /**
     * LayerTimeDisplayMode.supported tells whether the current layer can take a mode. Every layer
     * can take PAST, but only some can take FUTURE.
     */
    void setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode mode);

    void addOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener);

    void removeOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener);
}
