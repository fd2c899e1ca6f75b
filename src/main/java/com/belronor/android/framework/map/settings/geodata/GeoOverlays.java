/*
 * Keeps the configured overlays keyed by id. The LinkedHashMap makes the identifiers come back in
 * the order they were first added.
 */
package com.belronor.android.framework.map.settings.geodata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configured geo-data overlays, by id, in the config's order.
 */
public class GeoOverlays {
    private final Map<String, GeoOverlay> mOverlays = new LinkedHashMap<String, GeoOverlay>();

    public void add(GeoOverlay overlay) {
        // A later overlay with the same id replaces the earlier one but keeps its place in the
        // order.
        mOverlays.put(overlay.getId(), overlay);
    }

    public Iterable<String> getAllGeoOverlayIdentifiers() {
        return mOverlays.keySet();
    }

    public GeoOverlay getGeoOverlay(String id) {
        return mOverlays.get(id);
    }
}
