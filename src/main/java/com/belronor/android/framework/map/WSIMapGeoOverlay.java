/*
 * Wraps a parsed GeoOverlay and exposes only its name, as handed to the delegate's overlay update
 * callbacks.
 */
package com.belronor.android.framework.map;

import com.belronor.android.framework.map.settings.geodata.GeoOverlay;

/**
 * A geo-data overlay shown on the map.
 */
public class WSIMapGeoOverlay {
    private final GeoOverlay mGeoOverlay;

    WSIMapGeoOverlay(GeoOverlay geoOverlay) {
        mGeoOverlay = geoOverlay;
    }

    public String getName() {
        return mGeoOverlay.getName();
    }
}
