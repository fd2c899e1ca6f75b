/*
 * Keeps the geo-data overlays of one settings mode and the category the user shows each one in.
 * initGeoOverlays must set the map data type before the parser runs, because the element listener
 * compares each dataType with it. Parsing fills mGeoOverlays and records a default category for
 * each overlay id: the first listed category when enabled is true, otherwise the hidden marker.
 * getEnabledGeoOverlayCategory reads the saved preference and falls back to that default.
 * setGeoOverlayEnabled writes the preference that overrides it from then on.
 */
package com.belronor.android.framework.map;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.GeoOverlays;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * The geo-data overlays of a settings mode, read from {@code <GeoOverlays><GeoOverlay id=".."
 * name=".." categories="a,b" enabled="true" dataType="1" type="BUOY"/></GeoOverlays>}, where type is
 * the {@link GeoDataType} of the overlay's feed; only those of the mode's map data type are taken. Which are shown, and in which category, is kept in the mode's
 * preferences.
 */
class WSIMapGeoDataOverlaySettingsImpl extends AbstractWSIAppSettingsImpl implements WSIMapGeoDataOverlaySettings {
    private static final String PREF_OVERLAY_PREFIX = "geo_overlay_";
    /**
     * Stored in place of a category to mark an overlay as hidden; getEnabledGeoOverlayCategory
     * turns it back into null.
     */
    private static final String NOT_SHOWN = "";

    private final GeoOverlays mGeoOverlays = new GeoOverlays();
    /**
     * Maps an overlay id to the category shown until the user saves a choice; the parser fills it
     * alongside mGeoOverlays.
     */
    private final Map<String, String> mDefaultCategories = new HashMap<String, String>();
    private int mMapDataType;

    WSIMapGeoDataOverlaySettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    void initGeoOverlays(int mapDataType) {
        mMapDataType = mapDataType;
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<GeoOverlay>() {
            @Override
            protected String getTargetElementName() {
                return "GeoOverlays";
            }

            @Override
            protected void initSettingsElement(Element element) {
                element.getChild("GeoOverlay").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        String dataType = attributes.getValue("", "dataType");
                        // Elements without dataType are kept for every map data type; for example,
                        // dataType="2" is skipped when mMapDataType is 1.
                        if (dataType != null && Integer.parseInt(dataType) != mMapDataType) {
                            return;
                        }
                        String type = attributes.getValue("", "type");
                        GeoOverlay overlay = new GeoOverlay(attributes.getValue("", "id"), attributes.getValue("", "name"),
                                Arrays.asList(attributes.getValue("", "categories").split(",")),
                                type != null ? GeoDataType.valueOf(type) : null);
                        mGeoOverlays.add(overlay);
                        // With enabled="true" and categories="a,b" the default is "a"; a missing
                        // or any other enabled value gives the hidden marker.
                        mDefaultCategories.put(overlay.getId(), Boolean.parseBoolean(attributes.getValue("", "enabled"))
                                ? overlay.getCategories().get(0) : NOT_SHOWN);
                    }
                });
            }
        };
    }

    @Override
    public GeoOverlays getGeoOverlays() {
        return mGeoOverlays;
    }

    @Override
    public void setGeoOverlayEnabled(GeoOverlay overlay, boolean enabled, String category) {
        // Disabling stores the hidden marker whatever category is passed; enabling with a null
        // category falls back to the overlay's first category.
        mPrefs.edit().putString(PREF_OVERLAY_PREFIX + overlay.getId(),
                !enabled ? NOT_SHOWN : category != null ? category : overlay.getCategories().get(0)).apply();
    }

    @Override
    public String getEnabledGeoOverlayCategory(GeoOverlay overlay) {
        // The key is per overlay id; with nothing saved the parsed default applies, and an id with
        // no parsed default yields null.
        String category = mPrefs.getString(PREF_OVERLAY_PREFIX + overlay.getId(), mDefaultCategories.get(overlay.getId()));
        return NOT_SHOWN.equals(category) ? null : category;
    }
}
