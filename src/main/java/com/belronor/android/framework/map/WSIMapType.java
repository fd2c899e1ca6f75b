/*
 * The base map looks on offer, each paired with the Google Maps map-type constant it stands for.
 */
package com.belronor.android.framework.map;

import com.google.android.gms.maps.GoogleMap;

/**
 * The base map's look.
 */
public enum WSIMapType {
    NORMAL(GoogleMap.MAP_TYPE_NORMAL),
    SATELLITE(GoogleMap.MAP_TYPE_SATELLITE),
    TERRAIN(GoogleMap.MAP_TYPE_TERRAIN),
    HYBRID(GoogleMap.MAP_TYPE_HYBRID);

    final int mGoogleMapType;

    WSIMapType(int googleMapType) {
        mGoogleMapType = googleMapType;
    }
}
