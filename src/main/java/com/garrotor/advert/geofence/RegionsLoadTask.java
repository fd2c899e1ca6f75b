package com.garrotor.advert.geofence;

import android.content.Context;

import java.util.List;

/**
 * Reads the regions that were monitored when the service last ran, off the main thread.
 */
class RegionsLoadTask extends RegionsFetchTask {

    public RegionsLoadTask(Context context, RegionsCallback callback) {
        super(context, callback);
    }

    @Override
    protected List<GeofenceRegion> doInBackground(Void... params) {
        // Only the query differs from RegionsFetchTask. The callback and threading are the same.
        return GeofenceRegionStore.getInstance(context).getMonitoredRegions();
    }
}
