package com.belronor.android.framework.map.overlay.geodata.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Gathers a point geo object's values while its feed element is parsed.
 */
public abstract class GeoObjectBuilder {
    /**
     * Defaults to 0, so a position that is never set reads as (0, 0).
     */
    private double mLatitude;
    private double mLongitude;

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * Returns a new LatLng on each call, so built objects share no position with the builder.
     */
    protected LatLng getPosition() {
        return new LatLng(mLatitude, mLongitude);
    }

    /**
     * Subclasses extend this and call super so that a reused builder starts clean for each
     * element.
     */
    public void reset() {
        mLatitude = 0;
        mLongitude = 0;
    }
}
