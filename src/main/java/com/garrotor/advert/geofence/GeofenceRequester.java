/*
 * Runs one add or remove geofence request at a time through a Play services LocationClient. A
 * public method stores the request type, the geofences and the callback, then connects.
 * onConnected performs the request, and the matching result listener reports to the callback once
 * and disconnects. The inProgress flag refuses overlapping requests, and the refused caller gets
 * onFailure at once.
 */
package com.garrotor.advert.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationStatusCodes;

import java.util.ArrayList;
import java.util.List;

class GeofenceRequester implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationClient.OnAddGeofencesResultListener,
        LocationClient.OnRemoveGeofencesResultListener {

    /**
     * Also passed to the callback, so one callback can tell which kind of request produced the
     * result.
     */
    public enum RequestType {
        ADD_LIST,
        REMOVE_LIST,
        REMOVE_ALL
    }

    private Context context;
    /**
     * Built lazily by getClient and nulled on disconnect or connection failure, so the next
     * request connects a fresh client.
     */
    private LocationClient client = null;
    private List<Geofence> geofences = null;
    private RequestType requestType;

    /**
     * Nulled after each report, so one request calls its callback at most once, even if a
     * connection failure follows.
     */
    private GeofenceRequestCallback callback = null;

    /**
     * Cleared when the client is disconnected or fails to connect, so a second call made from inside
     * a callback before the disconnect still fails as in progress.
     */
    private boolean inProgress = false;

    public GeofenceRequester(Context context) {
        this.context = context;
    }

    private GooglePlayServicesClient getClient() {
        if (client == null) {
            this.client = new LocationClient(context, this, this);
        }

        return client;
    }

    /**
     * Null or empty input fails at once without touching inProgress, so it cannot block a later
     * request. The callback is called on the caller's thread.
     */
    public void addGeofences(List<Geofence> geofences, GeofenceRequestCallback callback) {
        if (geofences == null || geofences.size() == 0) {
            callback.onFailure(RequestType.ADD_LIST, new IllegalArgumentException("list of geofences is empty"));
            return;
        }

        // A busy requester fails only the new caller and leaves the stored type, list and callback
        // of the running request alone.
        if (!inProgress) {
            inProgress = true;
            this.requestType = RequestType.ADD_LIST;
            this.geofences = geofences;
            this.callback = callback;

            connectClient();
        }
        else {
            callback.onFailure(RequestType.ADD_LIST, new IllegalStateException("request operation already in progress"));
        }
    }

    public void removeGeofences(List<Geofence> geofences, GeofenceRequestCallback callback) {
        if (geofences == null || geofences.size() == 0) {
            callback.onFailure(RequestType.REMOVE_LIST, new IllegalArgumentException("list of geofences is empty"));
            return;
        }

        if (!inProgress) {
            inProgress = true;
            this.requestType = RequestType.REMOVE_LIST;
            this.geofences = geofences;
            this.callback = callback;

            connectClient();
        }
        else {
            callback.onFailure(RequestType.REMOVE_LIST, new IllegalStateException("request operation already in progress"));
        }
    }

    public void removeAllGeofences(GeofenceRequestCallback callback) {
        if (!inProgress) {
            inProgress = true;
            this.requestType = RequestType.REMOVE_ALL;
            this.geofences = null;
            this.callback = callback;

            connectClient();
        }
        else {
            callback.onFailure(RequestType.REMOVE_ALL, new IllegalStateException("request operation already in progress"));
        }
    }

    private void connectClient() {
        getClient().connect();
    }

    /**
     * Runs only from onConnected, so the client was created by getClient. REMOVE_LIST sends the
     * request ids of the stored geofences, while REMOVE_ALL removes by the transition
     * PendingIntent, which drops every geofence registered with that intent.
     */
    private void performRequest() {
        switch (requestType) {
            case ADD_LIST: {
                PendingIntent pendingIntent = GeofenceUtils.getTransitionPendingIntent(context);
                client.addGeofences(geofences, pendingIntent, this);
                break;
            }

            case REMOVE_LIST: {
                List<String> ids = new ArrayList<String>(geofences.size());
                for (Geofence geofence : geofences) {
                    ids.add(geofence.getRequestId());
                }

                client.removeGeofences(ids, this);
                break;
            }

            case REMOVE_ALL: {
                PendingIntent pendingIntent = GeofenceUtils.getTransitionPendingIntent(context);
                client.removeGeofences(pendingIntent, this);
                break;
            }
        }
    }

    @Override
    public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
        finishRequest(statusCode, geofenceRequestIds);
    }

    @Override
    public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
        finishRequest(statusCode, geofenceRequestIds);
    }

    @Override
    public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
        // Removal by PendingIntent reports no ids, so the callback receives null.
        finishRequest(statusCode, null);
    }

    /**
     * The callback runs before disconnectClient, so inProgress is still true while it runs; the
     * client is disconnected after both success and failure.
     */
    private void finishRequest(int statusCode, String[] geofenceRequestIds) {
        if (statusCode == LocationStatusCodes.SUCCESS) {
            if (callback != null) {
                callback.onSuccess(requestType, geofenceRequestIds);
                callback = null;
            }
        }
        else {
            if (callback != null) {
                callback.onFailure(requestType, new IllegalStateException("request operation failed, status code:" + statusCode));
                callback = null;
            }
        }

        disconnectClient();
    }

    /**
     * After a REMOVE_ALL the transition PendingIntent is also cancelled, so a later add asks
     * GeofenceUtils for it again.
     */
    private void disconnectClient() {
        inProgress = false;
        getClient().disconnect();

        if (requestType == RequestType.REMOVE_ALL) {
            // cancel the pending intent used for removing all geofences
            GeofenceUtils.getTransitionPendingIntent(context).cancel();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        performRequest();
    }

    @Override
    public void onDisconnected() {
        inProgress = false;
        client = null;
    }

    /**
     * The failure is reported only if no result has been reported yet; no disconnect is needed
     * because the client never connected.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        inProgress = false;
        client = null;

        if (callback != null) {
            callback.onFailure(requestType, new IllegalStateException("request operation failed"));
            callback = null;
        }
    }
}
