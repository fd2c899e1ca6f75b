package com.garrotor.advert.geofence;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Marks the given region ids as monitored in the region database, and every other region as not.
 */
class RegionsSyncTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String[] monitoredIds;

    /**
     * Every id not in the array is marked as not monitored.
     */
    public RegionsSyncTask(Context context, String[] monitoredIds) {
        this.context = context;
        this.monitoredIds = monitoredIds;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs off the main thread, and no one is told when it ends.
        GeofenceRegionStore.getInstance(context).setMonitoredRegions(monitoredIds);
        return null;
    }
}
