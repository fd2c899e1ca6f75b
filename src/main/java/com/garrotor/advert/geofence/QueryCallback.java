package com.garrotor.advert.geofence;

import java.util.List;

/**
 * Told the outcome of a region query: the regions and beacons stored, or the failure.
 */
interface QueryCallback {

    /**
     * The list mixes GeofenceRegion and GeofenceBeacon objects, hence the Object type.
     */
    void onQueryResult(List<Object> regions);

    void onQueryFailed(Exception error);
}
