package com.belronor.android.framework.map.overlay.geodata.model;

import android.graphics.Color;
import android.graphics.Point;

import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

/**
 * A geo object shown as an area filled with the feed's colour ({@code color="#RRGGBB"}).
 */
public class PolygonOverlayItem extends GeoOverlayItem {

    PolygonOverlayItem(GeoObject geoObject) {
        super(geoObject);
    }

    public PolygonStyle getStyle(WSIMapSettingsHolder settingsHolder) {
        // The color value must be a form Color.parseColor accepts, such as "#RRGGBB"; otherwise
        // this throws.
        return new PolygonStyle(Color.parseColor(getGeoObject().getValue("color")));
    }

    /**
     * Whether the tap is inside the area (ray casting over its screen points).
     */
    @Override
    public boolean isHit(Projection projection, Point tap, int radiusPx) {
        List<LatLng> points = getGeoObject().getPoints();
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            Point a = projection.toScreenLocation(points.get(i));
            Point b = projection.toScreenLocation(points.get(j));
            // The first test means the edge crosses the tap's row, so b.y never equals a.y in the
            // division. The double cast keeps the crossing exact. Example: a=(0,0), b=(10,10) and
            // tap=(3,5) give a crossing at x=5, so the tap toggles inside.
            if ((a.y > tap.y) != (b.y > tap.y) && tap.x < (b.x - a.x) * (double) (tap.y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }
}
