package com.belronor.android.framework.app.settings.location;

import java.util.Locale;

/**
 * A location pinned at an exact point: the place found there, at the point itself.
 */
public class PreciseLocation extends WSILocation {

    public PreciseLocation(WSILocation location, double latitude, double longitude) {
        super(location, latitude, longitude);
    }

    /**
     * The pinned point, as text.
     */
    public String getAddress() {
        // Locale.US keeps the decimal point a dot on any device; 40.712776, -74.005974 gives
        // "40.71278, -74.00597".
        return String.format(Locale.US, "%.5f, %.5f", getGeoPoint().latitude, getGeoPoint().longitude);
    }
}
