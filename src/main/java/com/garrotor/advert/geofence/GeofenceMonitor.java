package com.garrotor.advert.geofence;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.garrotor.advert.internal.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to manage getting location updates from Google Play Services Location Client.
 * Requests periodic location updates while diagnostic mode is enabled and records each
 * reported location as a geofence event.
 */
class GeofenceMonitor implements
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener,
        LocationListener {
    // ******************** constants

    private static final int UPDATE_INTERVAL_MS = 15 * 60 * 1000;
    /**
     * Both intervals are 900000 ms, or 15 minutes, so updates come no more often than every 15
     * minutes.
     */
    private static final int FASTEST_INTERVAL_MS = 15 * 60 * 1000;

    // ******************** private members

    private static List<WeakReference<GeofenceMonitor>> monitors = new ArrayList<WeakReference<GeofenceMonitor>>();

    private Context context;

    private LocationClient locationClient;

    // ******************** public methods

    /**
     * Constructor
     *
     * @param context
     */
    public GeofenceMonitor(Context context) {
        // The application context keeps this long-lived client from holding an activity.
        this.context = context.getApplicationContext();
        this.locationClient = new LocationClient(this.context, this, this);
        // Weak references let a monitor be collected without unregistering it.
        monitors.add(new WeakReference<GeofenceMonitor>(this));
    }

    /**
     * Connect and begin requesting location changes if needed
     */
    public void connect() {
        Logger.logDebug("GeofenceLocationHandler - connect");
        // This avoids starting a second connection while one is pending or already open.
        if (!locationClient.isConnected() && !locationClient.isConnecting()) {
            locationClient.connect();
        }
    }

    /**
     * Disconnect and stop receiving location changes
     */
    public void disconnect() {
        Logger.logDebug("GeofenceLocationHandler - disconnect");
        // Updates are removed before disconnecting, since the client must be connected to remove
        // them.
        if (locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
    }

    /**
     * Get the most recently reported location
     *
     * @return current location if connected
     */
    public Location getCurrentLocation() {
        // Null until connected. getLastLocation can also return null.
        if (!locationClient.isConnected()) {
            return null;
        } else {
            return locationClient.getLastLocation();
        }
    }

    /**
     * Implementation of ConnectionCallbacks for the LocationClient
     */
    @Override
    public void onConnected(Bundle bundle) {
        Logger.logDebug("GeofenceLocationHandler - connected");
        // Location requests can only be made once connected, so the diagnostic-mode setting is
        // applied here.
        updateLocationRequests();
    }

    /**
     * Implementation of ConnectionCallbacks for the LocationClient
     */
    @Override
    public void onDisconnected() {
        Logger.logDebug("GeofenceLocationHandler - disconnected");
    }

    /**
     * Implementation of OnConnectionFailedListener for the LocationClient
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.logDebug("GeofenceLocationHandler - connection error, code: " + connectionResult.getErrorCode());
    }

    /**
     * Implementation of LocationListener for the LocationClient
     */
    @Override
    public void onLocationChanged(Location location) {
        Logger.logDebug("GeofenceLocationHandler - location changed to " + location);
        // No monitored type or ids are passed, so one event with these coordinates is saved and no
        // notification text is built.
        GeofenceUtils.dispatchGeofenceEvent(context, GeofenceEvent.EventType.DIAGLOC, null, null, location);
    }

    // ******************** package methods

    /**
     * In diagnostic mode, LocationClient will be set to actively monitor user's
     * location and report region changes. In non-diagnostics mode, this feature
     * is turned off.
     */
    static void updateAllLocationRequests() {
        // Call this after diagnostic mode changes. Collected monitors are skipped.
        for (int i = 0; i < monitors.size(); i++) {
            GeofenceMonitor monitor = monitors.get(i).get();
            if (monitor != null) {
                monitor.updateLocationRequests();
            }
        }
    }


    void updateLocationRequests() {
        // When not connected nothing is done. onConnected applies the current setting later.
        if (locationClient.isConnected()) {
            if (GeofenceSettings.isDiagnosticModeEnabled(this.context)) {
                Logger.logDebug("GeofenceLocationHandler - start periodic updates");
                LocationRequest request = LocationRequest.create();
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                request.setInterval(UPDATE_INTERVAL_MS);
                request.setFastestInterval(FASTEST_INTERVAL_MS);
                locationClient.requestLocationUpdates(request, this);
            } else {
                // Runs whenever diagnostic mode is off, even if no updates were ever requested.
                locationClient.removeLocationUpdates(this);
            }
        }
    }
}
