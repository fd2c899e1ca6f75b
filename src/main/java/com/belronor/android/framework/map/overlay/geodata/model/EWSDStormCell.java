package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * A storm cell of the early-warning feed, with its icon code (0 strong to 5 tornadic debris).
 */
public class EWSDStormCell extends StormCellBase {
    private final int mIcon;

    /**
     * The position becomes the cell's only point.
     */
    EWSDStormCell(GeoDataType geoDataType, LatLng position, Date validTime, float direction, float speed, String stormId,
            int icon) {
        super(geoDataType, position, validTime, direction, speed, stormId);
        // The feed's ICON value; 0 when the element was missing or the builder was reset.
        mIcon = icon;
    }

    public int getIcon() {
        return mIcon;
    }
}
