package com.garrotor.advert.geofence;

import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

/**
 * Stores events in the region database, off the main thread, until they are dispatched.
 */
class SaveEventsTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private List<GeofenceEvent> events;

    public SaveEventsTask(Context context, List<GeofenceEvent> events) {
        this.context = context;
        // The list is held, not copied, so it should not change until the task has run.
        this.events = events;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GeofenceRegionStore.getInstance(context).insertEvents(events);
        return null;
    }
}
