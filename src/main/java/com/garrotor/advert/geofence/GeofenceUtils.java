package com.garrotor.advert.geofence;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Common geofence handling
 */
public class GeofenceUtils {
    /**
     * Detects if the Google Play services is available on the device.
     *
     * @param context
     * @return true if the device supports Google Play services.
     */
    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * Turn background service on or off, depending on geofence settings and current runtime state
     * @param context
     */
    public static void startOrStopGeofenceBackgroundService(Context context) {
        // Starting needs both the geofencing setting and Play Services, while stopping depends
        // only on the setting. Because the two conditions need opposite settings, at most one
        // branch runs per call.
        if (!GeofenceBackgroundService.isRunning() && GeofenceSettings.isActiveGeofencingEnabled(context) && isGooglePlayServicesAvailable(context)) {
            // Start the background service if it should be running but isn't
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(appContext, GeofenceBackgroundService.class);
            intent.setAction(GeofenceBackgroundService.ACTION_START);
            appContext.startService(intent);
        }
        if (GeofenceBackgroundService.isRunning() && !GeofenceSettings.isActiveGeofencingEnabled(context)) {
            // Stop the background service if it's running but shouldn't
            Context appContext = context.getApplicationContext();
            Intent intent = new Intent(appContext, GeofenceBackgroundService.class);
            // Stop is also delivered through startService, with the "stop" action, so the service
            // itself performs the shutdown.
            intent.setAction(GeofenceBackgroundService.ACTION_STOP);
            appContext.startService(intent);
        }
    }

    /**
     * Get a pending intent that can be used to post geofence transitions
     *
     * @param context
     * @return A PendingIntent that will be used to call back the transition service
     */
    static PendingIntent getTransitionPendingIntent(Context context) {
        Context appContext = context.getApplicationContext();
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent.
        // Add and remove requests therefore refer to one registration.
        Intent intent = new Intent(appContext, GeofenceTransitionService.class);
        // Return the PendingIntent
        return PendingIntent.getService(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Request a list of geofences to be monitored.
     *
     * @param context
     * @param geofences
     * @param callback
     */
    static void addGeofences(Context context, List<Geofence> geofences, GeofenceRequestCallback callback) {
        // Without Play Services the callback fails at once on the caller's thread with an
        // IllegalStateException, and no requester is created.
        if (!isGooglePlayServicesAvailable(context)) {
            callback.onFailure(GeofenceRequester.RequestType.ADD_LIST,
                    new IllegalStateException("Google Play Services not available"));
        } else {
            Context appContext = context.getApplicationContext();
            new GeofenceRequester(appContext).addGeofences(geofences, callback);
        }
    }

    /**
     * Request a list of geofences to be removed from monitoring.
     *
     * @param context
     * @param geofences
     * @param callback
     */
    static void removeGeofences(Context context, List<Geofence> geofences, GeofenceRequestCallback callback) {
        if (!isGooglePlayServicesAvailable(context)) {
            callback.onFailure(GeofenceRequester.RequestType.REMOVE_LIST,
                    new IllegalStateException("Google Play Services not available"));
        } else {
            Context appContext = context.getApplicationContext();
            new GeofenceRequester(appContext).removeGeofences(geofences, callback);
        }
    }

    /**
     * Request that all geofences and event listeners are removed.
     *
     * @param context
     * @param callback
     */
    static void removeAllGeofences(Context context, GeofenceRequestCallback callback) {
        if (!isGooglePlayServicesAvailable(context)) {
            callback.onFailure(GeofenceRequester.RequestType.REMOVE_ALL,
                    new IllegalStateException("Google Play Services not available"));
        } else {
            Context appContext = context.getApplicationContext();
            new GeofenceRequester(appContext).removeAllGeofences(callback);
        }
    }

    /**
     * Convert a list of regions to a list of geofences
     * @param regions
     */
    static List<Geofence> toGeofences(List<GeofenceRegion> regions) {
        // A null list gives null, not an empty list, so callers must check the result.
        if (regions == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>(regions.size());
        for (GeofenceRegion region : regions) {
            geofences.add(region.toGeofence());
        }
        return geofences;
    }

    /**
     * Saves a geofencing event to the local database and sends
     * intent notifications if enabled.
     *
     * @param context
     * @param type
     * @param monitoredType
     * @param regions
     * @param loc
     */
    static void dispatchGeofenceEvent(Context context, GeofenceEvent.EventType type, GeofenceEvent.MonitoredType monitoredType, String[] regions, Location loc) {
        Context appContext = context.getApplicationContext();
        List<GeofenceEvent> events;
        // With region ids there is one event per id. Otherwise there is exactly one event, located
        // from loc or with null coordinates.
        if (regions != null && regions.length > 0) {
            events = new ArrayList<GeofenceEvent>(regions.length);
            for (String region : regions) {
                events.add(new GeofenceEvent(type, new Date(), monitoredType, region));
            }
        } else {
            events = new ArrayList<GeofenceEvent>(1);
            if (loc != null) {
                events.add(new GeofenceEvent(type, new Date(), loc.getLatitude(), loc.getLongitude()));
            } else {
                events.add(new GeofenceEvent(type, new Date(), null, null));
            }
        }
        // Events are saved in the background. The broadcast and notification below do not wait for
        // the save.
        new SaveEventsTask(appContext, events).execute();
        sendDiagnosticBroadcast(appContext, type.getBroadcastAction(appContext));
        // The message is null when monitoredType or regions is null, as for location-only events,
        // and then no notification is shown.
        String message = buildEventMessage(type, monitoredType, regions);
        showDiagnosticNotification(appContext, message);
    }

    static void sendDiagnosticBroadcast(Context context, String intentAction) {
        // Broadcasts stay inside the app and are sent only in diagnostic mode with a non-empty
        // action.
        if (GeofenceSettings.isDiagnosticModeEnabled(context) && intentAction != null && intentAction.length() > 0) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(intentAction));
        }
    }

    static void showDiagnosticNotification(Context context, String message) {
        // Note: Showing a notification requires an icon to show in the status bar.
        if (GeofenceSettings.isDiagnosticModeEnabled(context) && message != null) {
            // A label resource is needed for the title and an icon for the status bar. If either
            // is missing, nothing is shown.
            if (context.getApplicationInfo().labelRes > 0 && context.getApplicationInfo().icon > 0) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle(context.getString(context.getApplicationInfo().labelRes))
                    .setContentText(message)
                    .setSmallIcon(context.getApplicationInfo().icon);
                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                builder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK));
                long time = (new Date()).getTime();
                // The id folds the current millisecond time into an int, so notifications normally
                // stack instead of replacing each other. For example, time 0x100000005 gives 5 ^
                // 1, so the id is 4.
                mNotifyMgr.notify((int) (time ^ (time >>> 32)), builder.build());
            }
        }
    }

    /**
     * Build a human-friendly message for an event.
     *
     * @param type
     * @param monitoredType
     * @param monitoredIds
     */
    private static String buildEventMessage(GeofenceEvent.EventType type, GeofenceEvent.MonitoredType monitoredType, String[] monitoredIds) {
        String message = null;
        // Null is also returned for event types other than the four listed.
        if (monitoredType != null && monitoredIds != null) {
            switch (type) {
                case START:
                    message = String.format("Start monitoring %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                    break;
                case END:
                    message = String.format("End monitoring %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                    break;
                case ENTER:
                    message = String.format("Entered %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                    break;
                case EXIT:
                    message = String.format("Exited %1$s(s): %2$s", monitoredType.toString(), TextUtils.join(",", monitoredIds));
                    break;
                default:
                    break;
            }
        }
        return message;
    }
}
