package com.belronor.android.framework.app.weather;

import com.google.android.gms.maps.model.LatLng;

/**
 * Lightning strikes and the region their data covers.
 */
public class LightningStrike {

    /**
     * Whether a point lies within a circle given as one angle in degrees, measured in plain degrees
     * of latitude and longitude.
     */
    public static boolean isInRange(double latitude, double longitude, LatLng center, double radiusDegrees) {
        // This compares squares so no square root is needed, and the boundary counts as in range.
        // With center (10, 20) and radius 1, the point (10.6, 20.8) gives 0.36 + 0.64 = 1.0, so it
        // is in range.
        double dLat = latitude - center.latitude;
        double dLng = longitude - center.longitude;
        return dLat * dLat + dLng * dLng <= radiusDegrees * radiusDegrees;
    }
}
