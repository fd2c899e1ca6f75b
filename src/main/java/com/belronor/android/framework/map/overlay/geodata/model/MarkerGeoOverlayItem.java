package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.belronor.android.framework.R;

/**
 * A geo object shown as a marker at its point.
 */
public class MarkerGeoOverlayItem extends GeoOverlayItem {

    MarkerGeoOverlayItem(GeoObject geoObject) {
        super(geoObject);
    }

    /**
     * Lets callers test the item before asMarkerGeoOverlayItem, whose cast throws for other items.
     */
    @Override
    public boolean isMarkerGeoOverlayItem() {
        return true;
    }

    /**
     * The marker's icon (a bitmap).
     */
    public Drawable getDrawable(Resources res) {
        // The same drawable for every marker item.
        return res.getDrawable(R.drawable.geo_marker);
    }
}
