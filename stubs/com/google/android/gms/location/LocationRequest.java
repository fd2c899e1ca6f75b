// Play services stand-in (location), see README "Stand-ins".
package com.google.android.gms.location;

/**
 * Stand-in for Play services' location request: how often a listener wants fixes.
 */
public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    int mPriority;
    long mInterval;
    long mFastestInterval;

    /**
     * Starts all zero, unlike Play services' defaults.
     */
    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }
}
