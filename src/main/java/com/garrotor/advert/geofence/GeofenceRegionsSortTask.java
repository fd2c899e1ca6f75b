/*
 * Sorts a region list with RegionSorter for a given location and limit on an AsyncTask background
 * thread, then hands the result to the listener in onPostExecute, which AsyncTask runs on the main
 * thread.
 */
package com.garrotor.advert.geofence;

import android.location.Location;
import android.os.AsyncTask;

import java.util.List;

class GeofenceRegionsSortTask extends AsyncTask<Void, Void, List<GeofenceRegion>> {

    public interface Listener {
        void onFinished(List<GeofenceRegion> regions);
    }

    private List<GeofenceRegion> regions;
    private Location location;
    private int limit;
    private Listener listener;

    @Override
    protected List<GeofenceRegion> doInBackground(Void... params) {
        return sortRegions(params);
    }

    @Override
    protected void onPostExecute(List<GeofenceRegion> result) {
        deliverResult(result);
    }

    public GeofenceRegionsSortTask(List<GeofenceRegion> regions, Location location, int limit, Listener listener) {
        this.regions = regions;
        this.location = location;
        this.limit = limit;
        this.listener = listener;
    }

    /**
     * The varargs are not used; the input comes from the fields set in the constructor.
     */
    protected List<GeofenceRegion> sortRegions(Void... params) {
        return new RegionSorter(regions, location).sort(limit);
    }

    protected void deliverResult(List<GeofenceRegion> result) {
        listener.onFinished(result);
    }
}
