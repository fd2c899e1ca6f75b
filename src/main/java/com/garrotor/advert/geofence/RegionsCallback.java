package com.garrotor.advert.geofence;

import java.util.List;

/**
 * Receives regions read from the region database, on the main thread.
 */
interface RegionsCallback {

    /**
     * Called from onPostExecute of the fetch and load tasks.
     */
    void onRegionsLoaded(List<GeofenceRegion> regions);
}
