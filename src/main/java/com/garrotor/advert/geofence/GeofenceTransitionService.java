/*
 * Handles Google Play Services geofence transition intents on the IntentService worker thread. It
 * collects the request ids of the triggering geofences and passes them as region ids, with the
 * ENTER or EXIT type, to GeofenceUtils.dispatchGeofenceEvent, which records one event per id. The
 * intent that reaches this service is built by GeofenceUtils.getTransitionPendingIntent. Error
 * intents, missing or empty geofence lists and any other transition type are only logged and
 * produce no event.
 */
package com.garrotor.advert.geofence;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.garrotor.advert.internal.Logger;

import java.util.List;

/**
 * Handler for Google Play Services geofence transition notifications
 */
public class GeofenceTransitionService extends IntentService {
    // ******************** public methods

    public GeofenceTransitionService() {
        // Just call the superclass constructor
        // and pass it a name for debugging
        super("GeofenceTransitionService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.logDebug("GeofenceTransitionService - created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.logDebug("GeofenceTransitionService - destroyed");
    }

    /**
     * Called when a geofence transition is detected.
     * {@inheritDoc}
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        // Checked before anything else; an error intent only has its error code logged.
        if (LocationClient.hasError(intent)) {
            // Log the error
            Logger.logError("GeofenceTransitionService - transition error, code: " + LocationClient.getErrorCode(intent));
        } else {
            List<Geofence> triggeredGeofences = LocationClient.getTriggeringGeofences(intent);
            // The null check covers intents that carry no geofence list, which are logged the same
            // way as an empty list.
            if (triggeredGeofences != null && !triggeredGeofences.isEmpty()) {
                // Build the list of region IDs
                String[] regionIds = new String[triggeredGeofences.size()];
                for (int i = 0; i < triggeredGeofences.size(); i++) {
                    // The array keeps the list order, so two triggering geofences give a
                    // two-element array and later two events.
                    regionIds[i] = triggeredGeofences.get(i).getRequestId();
                }

                // Handle the geofence transition event
                int type = LocationClient.getGeofenceTransition(intent);
                // Only ENTER and EXIT are handled; any other transition value goes to the default
                // branch and records nothing.
                switch (type) {
                    case Geofence.GEOFENCE_TRANSITION_ENTER:
                        // Passing REGION with the ids and no location makes dispatchGeofenceEvent
                        // create one event per id, each stamped with the current time.
                        GeofenceUtils.dispatchGeofenceEvent(
                                getApplicationContext(), GeofenceEvent.EventType.ENTER, GeofenceEvent.MonitoredType.REGION, regionIds, null);
                        // Log the transition
                        Logger.logDebug("GeofenceTransitionService - entered " + regionIds.length + " geofence(s)");
                        break;
                    case Geofence.GEOFENCE_TRANSITION_EXIT:
                        GeofenceUtils.dispatchGeofenceEvent(
                                getApplicationContext(), GeofenceEvent.EventType.EXIT, GeofenceEvent.MonitoredType.REGION, regionIds, null);
                        // Log the transition
                        Logger.logDebug("GeofenceTransitionService - exited " + regionIds.length + " geofence(s)");
                        break;
                    default:
                        // Log the error
                        Logger.logError("GeofenceTransitionService - transition error, invalid type: " + type);
                        break;
                }
            } else {
                Logger.logError("GeofenceTransitionService - transition error, list of geofences is empty");
            }
        }
    }
}
