/*
 * Static accessors over one private SharedPreferences file: the active-geofencing flag combined
 * with a limit-ad-tracking flag, diagnostic mode, the periods of the background service's three
 * timer tasks, and the first-launch flag. Every setter writes with commit, which is synchronous,
 * and some setters also notify other components. Changing the effective enabled state sends an
 * ENABLE or DISABLE event and starts or stops the background service.
 */
package com.garrotor.advert.geofence;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrotor.advert.internal.Logger;

public class GeofenceSettings {

    /**
     * Every key in this class lives in this one preferences file.
     */
    private static final String PREFS_NAME = "verveapi_geofence";

    private static final long DEFAULT_QUERY_PERIOD      = 12 * 60 * 60 * 1000;  // every 12 hrs by default
    private static final long DEFAULT_SORT_PERIOD       = 4 * 60 * 60 * 1000;   // every 4 hrs by default
    private static final long DEFAULT_DISPATCH_PERIOD   = 15 * 60 * 1000;       // every 15 min by default

    /**
     * Reads the current effective state, so it can be called after any change that may have
     * flipped it.
     */
    public static void onActiveGeofencingEnabledStateChanged(Context context) {
        final boolean enabled = isActiveGeofencingEnabled(context);

        Logger.log("GeofenceSettings - active geofencing state: " + (enabled ? "ENABLED" : "DISABLED"));
        GeofenceUtils.dispatchGeofenceEvent(context, enabled ? GeofenceEvent.EventType.ENABLE : GeofenceEvent.EventType.DISABLE, null, null, null);

        // make sure the background service is properly started or stopped
        GeofenceUtils.startOrStopGeofenceBackgroundService(context);
    }

    /**
     * Compares the effective state before and after, not just the stored flag. Example: with the
     * LAT flag false, setting true on a stored false gives false then true, so listeners are
     * notified. With LAT true, both reads stay false and nothing is notified. An equal stored
     * value writes nothing.
     */
    public static void setActiveGeofencingEnabled(Context context, boolean enabled) {
        final boolean wasEnabled = isActiveGeofencingEnabled(context);

        SharedPreferences prefs = context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("activeGeofencingEnabled", false) != enabled) {
            prefs.edit().putBoolean("activeGeofencingEnabled", enabled).commit();

            final boolean isEnabled = isActiveGeofencingEnabled(context);
            if (wasEnabled != isEnabled) {
                onActiveGeofencingEnabledStateChanged(context);
            }
        }
    }

    public static boolean isActiveGeofencingEnabled(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE);
        // Effective state: enabled only when the stored flag is true and the LAT flag is false.
        return prefs.getBoolean("activeGeofencingEnabled", false) && !prefs.getBoolean("activeGeofencingLAT", false);
    }
    
    // ----- Limit Ad Tracking -----
    
    public static final void setActiveGeofencingLAT(Context context, boolean limited) {
        // Only stores the flag; unlike setActiveGeofencingEnabled it sends no ENABLE or DISABLE
        // event and does not start or stop the service, although isActiveGeofencingEnabled reads
        // it.
        context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE)
               .edit()
               .putBoolean("activeGeofencingLAT", limited)
               .commit();
    }
    
    /**
     * Returns the raw stored flag, while isActiveGeofencingEnabled reports it combined with the
     * enabled flag.
     */
    public static final boolean getActiveGeofencingLAT(Context context) {
        return context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE)
                      .getBoolean("activeGeofencingLAT", false);
    }

    /**
     * Sets whether diagnostic mode is enabled.
     *
     * @param context a context to get application preferences from
     * @param enabled {@code true} to enable diagnostic mode, {@code false}
     *                to disable
     */
    public static void setDiagnosticMode(Context context, boolean enabled) {
        SharedPreferences prefs = context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE);
        // Writes only on an actual change, and only then asks GeofenceMonitor to update its
        // location requests.
        if (prefs.getBoolean("geofenceDiagnosticModeEnabled", false) != enabled) {
            prefs.edit().putBoolean("geofenceDiagnosticModeEnabled", enabled).commit();
            GeofenceMonitor.updateAllLocationRequests();
        }
    }

    /**
     * Checks if diagnostic mode is enabled.
     *
     * @param context a context to get application preferences from
     *
     * @return {@code true} if diagnostic mode is enabled, {@code false} otherwise
     */
    public static boolean isDiagnosticModeEnabled(Context context) {
        return context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("geofenceDiagnosticModeEnabled", false);
    }

    /**
     * Periods are milliseconds, as handed to the service's Timer. Zero or negative values throw
     * before anything is written, and a new value is used the next time the service re-arms its
     * timers.
     */
    public static void setPeriodForQueryTask(Context context, long period) {
        if (period <= 0) {
            throw new IllegalArgumentException("invalid period");
        }

        context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong("geofencePeriodForQueryTask", period).commit();
    }

    /**
     * The default of 12 hours equals 43,200,000 ms.
     */
    public static long getPeriodForQueryTask(Context context) {
        return context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).getLong("geofencePeriodForQueryTask", DEFAULT_QUERY_PERIOD);
    }

    public static void setPeriodForSortTask(Context context, long period) {
        if (period <= 0) {
            throw new IllegalArgumentException("invalid period");
        }

        context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong("geofencePeriodForSortTask", period).commit();
    }

    public static long getPeriodForSortTask(Context context) {
        return context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).getLong("geofencePeriodForSortTask", DEFAULT_SORT_PERIOD);
    }

    public static void setPeriodForDispatchEventsTask(Context context, long period) {
        if (period <= 0) {
            throw new IllegalArgumentException("invalid period");
        }

        context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong("geofencePeriodForDispatchEventsTask", period).commit();
    }

    public static long getPeriodForDispatchEventsTask(Context context) {
        return context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).getLong("geofencePeriodForDispatchEventsTask", DEFAULT_DISPATCH_PERIOD);
    }

    // whether this is the first launch of the geofence service

    static void setFirstLaunch(Context context, boolean firstLaunch) {
        // The service clears this flag as soon as it asks for the first-launch purge of all
        // geofences.
        context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean("activeGeofencingFirstLaunch", firstLaunch).commit();
    }

    static boolean isFirstLaunch(Context context) {
        // Defaults to true, so the first read on a fresh install reports a first launch until
        // setFirstLaunch(false) is stored.
        return context.getSharedPreferences(GeofenceSettings.PREFS_NAME, Context.MODE_PRIVATE).getBoolean("activeGeofencingFirstLaunch", true);
    }
}
