/*
 * A lightning strike: only its position and the LIGHTNING type.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;

/**
 * A lightning strike: its point alone.
 */
public class Lightning extends GeoObject {

    Lightning(LatLng position) {
        // The null values become an empty map in GeoObject, so every getValue returns null.
        super(GeoDataType.LIGHTNING, Collections.singletonList(position), null);
    }
}
