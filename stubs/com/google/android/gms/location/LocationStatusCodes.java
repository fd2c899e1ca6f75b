// Play services stand-in (location), see README "Stand-ins".
package com.google.android.gms.location;

/**
 * Stand-in for Play services' location status codes.
 */
public final class LocationStatusCodes {

    public static final int SUCCESS = 0;

    private LocationStatusCodes() {
    }
}
