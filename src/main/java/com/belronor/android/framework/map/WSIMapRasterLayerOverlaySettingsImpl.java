/*
 * Keeps the raster layers of one settings mode, along with the user's current layer and display
 * modes. initRasterLayers must set the map data type before parsing, because each Layer element is
 * filtered against it, and the root's default attribute becomes the fallback layer. Parsed layers
 * with an identifier go into mLayers, keyed by definition id; the rest go into
 * mUnidentifiableLayers. The current choices live in preferences as ids and enum names, and each
 * setter notifies the registered listeners with the setting that changed.
 */
package com.belronor.android.framework.map;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDefinition;
import com.belronor.android.framework.map.settings.rasterlayer.LayerId;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xml.sax.Attributes;

/**
 * The raster layers of a settings mode, read from {@code <RasterLayers default="id"><Layer id=".."
 * identifier=".." name=".." logo=".." legend=".." warning=".." loop="true" future="true"
 * dataType="1"/></RasterLayers>}; a layer without an identifier is one the app cannot identify.
 * Only the layers of the mode's map data type are taken. The user's choices are kept in the mode's
 * preferences; a layer id saved by an earlier version is read back as its new id.
 */
class WSIMapRasterLayerOverlaySettingsImpl extends AbstractWSIAppSettingsImpl implements WSIMapRasterLayerOverlaySettings {
    private static final String PREF_CURRENT_LAYER = "raster_layer_current";
    private static final String PREF_DATA_DISPLAY_MODE = "raster_layer_data_display_mode";
    private static final String PREF_TIME_DISPLAY_MODE = "raster_layer_time_display_mode";

    /**
     * Maps a definition id to its layer in document order; a later element with the same id
     * replaces the earlier layer but keeps its position.
     */
    private final Map<String, Layer> mLayers = new LinkedHashMap<String, Layer>();
    private final List<Layer> mUnidentifiableLayers = new ArrayList<Layer>();
    /**
     * Copy-on-write, so a listener may unregister while it is being notified.
     */
    private final List<OnRasterLayerSettingsChangedListener> mListeners =
            new CopyOnWriteArrayList<OnRasterLayerSettingsChangedListener>();
    private int mMapDataType;
    private String mDefaultLayerId;

    WSIMapRasterLayerOverlaySettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    void initRasterLayers(int mapDataType) {
        mMapDataType = mapDataType;
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<Layer>() {
            @Override
            protected String getTargetElementName() {
                return "RasterLayers";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                mDefaultLayerId = attributes.getValue("", "default");
            }

            @Override
            protected void initSettingsElement(Element element) {
                element.getChild("Layer").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        String dataType = attributes.getValue("", "dataType");
                        // A Layer element without dataType is taken for every map data type.
                        if (dataType != null && Integer.parseInt(dataType) != mMapDataType) {
                            return;
                        }
                        String identifier = attributes.getValue("", "identifier");
                        String logo = attributes.getValue("", "logo");
                        Layer layer = new Layer(new LayerDefinition(attributes.getValue("", "id")),
                                identifier == null ? null : new LayerId(identifier),
                                attributes.getValue("", "name"),
                                logo == null ? -1 : mContext.getResources().getIdentifier(logo, "drawable", mContext.getPackageName()),
                                attributes.getValue("", "legend"), attributes.getValue("", "warning"),
                                Boolean.parseBoolean(attributes.getValue("", "loop")),
                                Boolean.parseBoolean(attributes.getValue("", "future")));
                        // Layers without an identifier are kept apart from mLayers, which is the
                        // only map getCurrentMapLayer reads.
                        if (identifier == null) {
                            mUnidentifiableLayers.add(layer);
                        } else {
                            mLayers.put(layer.getLayerDefinition().getId(), layer);
                        }
                    }
                });
            }
        };
    }

    @Override
    public Map<String, Layer> getMapLayers() {
        return mLayers;
    }

    @Override
    public Collection<Layer> getUnidentifiableMapLayers() {
        return mUnidentifiableLayers;
    }

    @Override
    public boolean isLayerIdentifiable(Layer layer) {
        // Needs both an identifier and membership in mLayers; containsValue compares the layer
        // with equals against each stored layer.
        return layer.getLayerID() != null && mLayers.containsValue(layer);
    }

    @Override
    public Layer getCurrentMapLayer() {
        String savedId = mPrefs.getString(PREF_CURRENT_LAYER, null);
        Layer layer = mLayers.get(WSIMapRasterLayerOverlaysUpgradeMatcher.fixRasterLayerIdIfNeeded(savedId));
        // Falls back to the root element's default when the saved id is absent or names no layer
        // of this mode; if both are missing the result is null.
        return layer != null ? layer : mLayers.get(mDefaultLayerId);
    }

    @Override
    public Layer getCurrentLayer() {
        return getCurrentMapLayer();
    }

    @Override
    public void setCurrentMapLayer(Layer layer) {
        mPrefs.edit().putString(PREF_CURRENT_LAYER, layer.getLayerDefinition().getId()).apply();
        // Checked after the new layer id is saved; if the current time mode does not support the
        // new layer, the mode is reset to PAST without a separate time-mode notification.
        if (!getCurrentLayerTimeDisplayMode().supported(layer, this)) {
            mPrefs.edit().putString(PREF_TIME_DISPLAY_MODE, LayerTimeDisplayMode.PAST.name()).apply();
        }
        notifyChanged(RasterLayerSettings.CURRENT_LAYER);
    }

    @Override
    public LayerDataDisplayMode getCurrentLayerDataDisplayMode() {
        // LOOPING applies until the user saves another mode.
        return LayerDataDisplayMode.valueOf(mPrefs.getString(PREF_DATA_DISPLAY_MODE, LayerDataDisplayMode.LOOPING.name()));
    }

    @Override
    public void setCurrentLayerDataDisplayMode(LayerDataDisplayMode mode) {
        mPrefs.edit().putString(PREF_DATA_DISPLAY_MODE, mode.name()).apply();
        notifyChanged(RasterLayerSettings.DATA_DISPLAY_MODE);
    }

    @Override
    public LayerTimeDisplayMode getCurrentLayerTimeDisplayMode() {
        // PAST applies until the user saves another mode, and setCurrentMapLayer also falls back
        // to it.
        return LayerTimeDisplayMode.valueOf(mPrefs.getString(PREF_TIME_DISPLAY_MODE, LayerTimeDisplayMode.PAST.name()));
    }

    @Override
    public void setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode mode) {
        mPrefs.edit().putString(PREF_TIME_DISPLAY_MODE, mode.name()).apply();
        notifyChanged(RasterLayerSettings.TIME_DISPLAY_MODE);
    }

    @Override
    public void addOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void removeOnRasterLayerSettingsChangedListener(OnRasterLayerSettingsChangedListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread and calls each listener once, in registration order.
     */
    private void notifyChanged(RasterLayerSettings changedSettings) {
        for (OnRasterLayerSettingsChangedListener listener : mListeners) {
            listener.onRasterLayerSettingsChanged(changedSettings);
        }
    }
}
