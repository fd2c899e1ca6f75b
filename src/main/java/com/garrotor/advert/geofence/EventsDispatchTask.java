/*
 * Reads all stored events off the main thread, then on the main thread builds a geofence POST. The
 * POST's task is a GeofenceResponseChecker, and its listener deletes exactly the events that were
 * sent. Events saved after the read are not in this batch, so they stay for a later dispatch.
 */
package com.garrotor.advert.geofence;

import android.content.Context;
import android.os.AsyncTask;

import com.garrotor.advert.internal.HttpRequestTask;
import com.garrotor.advert.internal.Logger;

import java.util.LinkedHashMap;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Posts the stored events to the server as one JSON array and deletes them once it answers 2xx;
 * otherwise they stay for the next dispatch.
 */
class EventsDispatchTask extends AsyncTask<Void, Void, LinkedHashMap<Integer, JSONObject>> {

    private Context context;

    public EventsDispatchTask(Context context) {
        this.context = context;
    }

    @Override
    protected LinkedHashMap<Integer, JSONObject> doInBackground(Void... params) {
        return GeofenceRegionStore.getInstance(context).getEvents();
    }

    @Override
    protected void onPostExecute(LinkedHashMap<Integer, JSONObject> events) {
        // When nothing is stored, no request is made at all.
        if (events.isEmpty()) {
            return;
        }
        // The ids are snapshotted here so that success deletes only these rows, not events
        // inserted while the request ran.
        final Integer[] ids = events.keySet().toArray(new Integer[events.size()]);
        GeofencePostRequest request = new GeofencePostRequest() {
            @Override
            protected HttpRequestTask createTask(HttpUriRequest httpRequest, HttpClient client) {
                // listener is the ServerRequest field and is read when the task is made, so it
                // must be set before the request goes out.
                return new GeofenceResponseChecker(listener, httpRequest, client);
            }
        };
        request.setListener(new HttpRequestTask.Listener() {
            @Override
            public void onRequestSucceeded(String body) {
                GeofenceRegionStore.getInstance(context).deleteEvents(ids);
            }

            @Override
            public void onRequestFailed(Exception error) {
                Logger.log("EventsDispatchTask - " + ids.length + " event(s) kept for the next dispatch", error);
            }
        });
        request.setPayload(context, new JSONArray(events.values()).toString());
    }
}
