package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;
import android.graphics.Point;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

/**
 * A geo object as the map shows it; a plain item is a track of points.
 */
public class GeoOverlayItem {
    private final GeoObject mGeoObject;

    GeoOverlayItem(GeoObject geoObject) {
        mGeoObject = geoObject;
    }

    /**
     * The item that shows the object: a marker for a point, a polygon for an area, else a track.
     */
    public static GeoOverlayItem create(GeoObject geoObject) {
        // Areas are checked first. Tracks get a plain item, and every other kind, including
        // strikes and storm cells, gets a marker.
        if (geoObject instanceof CoastalPolygon || geoObject instanceof WatchWarningPolygon) {
            return new PolygonOverlayItem(geoObject);
        }
        return geoObject instanceof TropicalModelTrack ? new GeoOverlayItem(geoObject) : new MarkerGeoOverlayItem(geoObject);
    }

    public GeoObject getGeoObject() {
        return mGeoObject;
    }

    public boolean isMarkerGeoOverlayItem() {
        return false;
    }

    public MarkerGeoOverlayItem asMarkerGeoOverlayItem() {
        return (MarkerGeoOverlayItem) this;
    }

    public PolygonOverlayItem asPolygonOverlayItem() {
        return (PolygonOverlayItem) this;
    }

    public CharSequence getDescription(WSIMapSettingsHolder settingsHolder, Context context) {
        return mGeoObject.getDescription(settingsHolder, context);
    }

    /**
     * Whether a tap at a screen point is on the item: within the radius of one of its points.
     */
    public boolean isHit(Projection projection, Point tap, int radiusPx) {
        for (LatLng point : mGeoObject.getPoints()) {
            Point screen = projection.toScreenLocation(point);
            // Example: a tap 3 px right of and 4 px below a point is 5 px away, so it hits when
            // radiusPx is 5 or more.
            if (Math.hypot(screen.x - tap.x, screen.y - tap.y) <= radiusPx) {
                return true;
            }
        }
        return false;
    }
}
