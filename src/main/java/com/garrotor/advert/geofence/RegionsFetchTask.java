/*
 * Loads all regions from GeofenceRegionStore on a background thread. It hands them to the callback
 * in onPostExecute, on the main thread.
 */
package com.garrotor.advert.geofence;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Reads every stored region, off the main thread; the list is never null.
 */
class RegionsFetchTask extends AsyncTask<Void, Void, List<GeofenceRegion>> {

    /**
     * Package-private so that RegionsLoadTask can query the store with it.
     */
    final Context context;
    private final RegionsCallback callback;

    public RegionsFetchTask(Context context, RegionsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<GeofenceRegion> doInBackground(Void... params) {
        return GeofenceRegionStore.getInstance(context).getAllRegions();
    }

    @Override
    protected void onPostExecute(List<GeofenceRegion> regions) {
        callback.onRegionsLoaded(regions);
    }
}
