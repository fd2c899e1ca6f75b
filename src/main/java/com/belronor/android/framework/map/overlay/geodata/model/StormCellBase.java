package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.Date;

/**
 * A storm cell: its point, the time it is valid for, the direction it moves to (degrees), its
 * speed (m/s) and the storm's id.
 */
public class StormCellBase extends GeoObject {
    private final Date mValidTime;
    private final float mDirection;
    private final float mSpeed;
    private final String mStormId;

    StormCellBase(GeoDataType geoDataType, LatLng position, Date validTime, float direction, float speed, String stormId) {
        // One point only. Values are null, so getValue returns null and the inherited
        // getDescription gives null.
        super(geoDataType, Collections.singletonList(position), null);
        // Null when the feed gave no time, since the builder's reset leaves it null.
        mValidTime = validTime;
        mDirection = direction;
        mSpeed = speed;
        mStormId = stormId;
    }

    public Date getValidTime() {
        return mValidTime;
    }

    public float getDirection() {
        return mDirection;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public String getStormId() {
        return mStormId;
    }
}
