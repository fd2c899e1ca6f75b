package com.garrotor.advert.geofence;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Reads the regions that were monitored when the service last ran, off the main thread.
 */
class RegionsLoadTask extends AsyncTask<Void, Void, List<GeofenceRegion>> {

    private Context context;
    private RegionsCallback callback;

    public RegionsLoadTask(Context context, RegionsCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected List<GeofenceRegion> doInBackground(Void... params) {
        return GeofenceRegionStore.getInstance(context).getMonitoredRegions();
    }

    @Override
    protected void onPostExecute(List<GeofenceRegion> regions) {
        callback.onRegionsLoaded(regions);
    }
}
