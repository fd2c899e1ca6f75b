// Stand-in for Google Maps (com.google.android.gms.maps): see README "Stand-ins".
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * A move of a map's camera, worked out against the camera and the size of the map it is applied to.
 */
public abstract class CameraUpdate {

    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
