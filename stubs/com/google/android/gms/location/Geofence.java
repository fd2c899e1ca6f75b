// Play services stand-in (location), see README "Stand-ins".
package com.google.android.gms.location;

import android.os.SystemClock;

/**
 * Stand-in for Play services' geofence: a circle, named by its request id, watched for entering
 * and leaving until it expires.
 */
public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    /**
     * Builds a circular geofence.
     */
    final class Builder {
        private String mRequestId;
        private double mLatitude;
        private double mLongitude;
        private float mRadius;
        private int mTransitionTypes;
        private long mExpiration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            mRequestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radiusMeters) {
            mLatitude = latitude;
            mLongitude = longitude;
            mRadius = radiusMeters;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            mTransitionTypes = transitionTypes;
            return this;
        }

        public Builder setExpirationDuration(long millis) {
            mExpiration = millis;
            return this;
        }

        /**
         * Checks nothing, unlike Play services, whose build() throws IllegalArgumentException when
         * the request id, the circular region or the transition types were not set.
         */
        public Geofence build() {
            long expiresAt = mExpiration < 0 ? Long.MAX_VALUE : SystemClock.elapsedRealtime() + mExpiration;
            return new Circle(mRequestId, mLatitude, mLongitude, mRadius, mTransitionTypes, expiresAt);
        }
    }
}

/**
 * A geofence made by Geofence.Builder, as LocationClient watches it.
 */
final class Circle implements Geofence {
    final String requestId;
    final double latitude;
    final double longitude;
    final float radius;
    final int transitionTypes;
    final long expiresAt;

    Circle(String requestId, double latitude, double longitude, float radius, int transitionTypes, long expiresAt) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.transitionTypes = transitionTypes;
        this.expiresAt = expiresAt;
    }

    @Override
    public String getRequestId() {
        return requestId;
    }
}
