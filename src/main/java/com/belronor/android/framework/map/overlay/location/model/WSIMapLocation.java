package com.belronor.android.framework.map.overlay.location.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * A location as the map sees it: the point it is centred on.
 */
public class WSIMapLocation {
    private final LatLng mGeoPoint;

    public WSIMapLocation(LatLng geoPoint) {
        // The point is kept as given. Null is not checked.
        mGeoPoint = geoPoint;
    }

    public LatLng getGeoPoint() {
        return mGeoPoint;
    }
}
