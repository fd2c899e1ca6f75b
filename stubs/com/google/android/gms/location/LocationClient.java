// Play services stand-in (location), see README "Stand-ins".
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for Play services' LocationClient. Fixes come from the platform LocationManager (its
 * passive provider sees every fix). Geofences stay registered per app across clients, as in the
 * services process; each fix is checked against their circles, and entering or leaving is sent
 * through the PendingIntent they were added with. Results reach the listeners on the main thread.
 */
public class LocationClient implements GooglePlayServicesClient {

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.REQUEST_IDS";
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.ERROR_CODE";

    private static final Map<Context, Geofences> sGeofences = new WeakHashMap<Context, Geofences>();

    private final Context mContext;
    private final ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<LocationListener, android.location.LocationListener> mUpdates =
            new HashMap<LocationListener, android.location.LocationListener>();
    private volatile boolean mConnecting;
    private volatile boolean mConnected;

    /**
     * The failed listener is ignored and never called, unlike Play services, which reports a
     * failed connection to it.
     */
    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        mContext = context.getApplicationContext();
        mCallbacks = callbacks;
    }

    @Override
    public void connect() {
        if (mConnected || mConnecting) {
            return;
        }
        mConnecting = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnecting) {
                    mConnecting = false;
                    mConnected = true;
                    mCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public void disconnect() {
        for (android.location.LocationListener listener : mUpdates.values()) {
            locationManager(mContext).removeUpdates(listener);
        }
        mUpdates.clear();
        boolean wasConnected = mConnected || mConnecting;
        mConnecting = false;
        mConnected = false;
        if (wasConnected) {
            mCallbacks.onDisconnected();
        }
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    /**
     * The newest fix any provider has had, or null.
     */
    public Location getLastLocation() {
        LocationManager manager = locationManager(mContext);
        Location newest = null;
        for (String provider : manager.getAllProviders()) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener platformListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        mUpdates.put(listener, platformListener);
        // Only the passive provider is used, and the request's priority and interval are ignored,
        // so fixes arrive only when something else on the device asks for them; Play services
        // instead turns on location itself to meet the request.
        locationManager(mContext).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, request.mFastestInterval, 0,
                platformListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener platformListener = mUpdates.remove(listener);
        if (platformListener != null) {
            locationManager(mContext).removeUpdates(platformListener);
        }
    }

    public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent, final OnAddGeofencesResultListener listener) {
        final String[] ids = new String[geofences.size()];
        Geofences registered = geofences(mContext);
        for (int i = 0; i < ids.length; i++) {
            Circle circle = (Circle) geofences.get(i);
            ids[i] = circle.requestId;
            registered.add(circle, pendingIntent);
        }
        // a device already inside a new circle enters it at once
        registered.check(getLastLocation());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Success is always reported, whatever the number of geofences, whereas Play
                // services can answer with an error status code, for example past its per-app
                // geofence limit.
                listener.onAddGeofencesResult(LocationStatusCodes.SUCCESS, ids);
            }
        });
    }

    public void removeGeofences(List<String> requestIds, final OnRemoveGeofencesResultListener listener) {
        final String[] ids = requestIds.toArray(new String[requestIds.size()]);
        geofences(mContext).remove(requestIds, null);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoveGeofencesByRequestIdsResult(LocationStatusCodes.SUCCESS, ids);
            }
        });
    }

    public void removeGeofences(final PendingIntent pendingIntent, final OnRemoveGeofencesResultListener listener) {
        geofences(mContext).remove(null, pendingIntent);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onRemoveGeofencesByPendingIntentResult(LocationStatusCodes.SUCCESS, pendingIntent);
            }
        });
    }

    public static boolean hasError(Intent intent) {
        // No intent this stub sends carries an error code, so this is false for each of them; Play
        // services can send intents that carry one.
        return intent.hasExtra(EXTRA_ERROR_CODE);
    }

    public static int getErrorCode(Intent intent) {
        return intent.getIntExtra(EXTRA_ERROR_CODE, -1);
    }

    public static int getGeofenceTransition(Intent intent) {
        return intent.getIntExtra(EXTRA_TRANSITION, -1);
    }

    public static List<Geofence> getTriggeringGeofences(Intent intent) {
        String[] ids = intent.getStringArrayExtra(EXTRA_REQUEST_IDS);
        if (ids == null) {
            return null;
        }
        List<Geofence> geofences = new ArrayList<Geofence>(ids.length);
        for (final String id : ids) {
            geofences.add(new Geofence() {
                @Override
                public String getRequestId() {
                    return id;
                }
            });
        }
        return geofences;
    }

    private static LocationManager locationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static synchronized Geofences geofences(Context appContext) {
        Geofences geofences = sGeofences.get(appContext);
        if (geofences == null) {
            geofences = new Geofences(appContext);
            sGeofences.put(appContext, geofences);
        }
        return geofences;
    }

    public interface OnAddGeofencesResultListener {
        void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
    }

    public interface OnRemoveGeofencesResultListener {
        void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

        void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
    }

    /**
     * One app's geofences, with whether the last fix was inside each; it listens for fixes while it
     * has any.
     */
    private static final class Geofences implements android.location.LocationListener {
        private final Context mContext;
        private final Map<String, Circle> mCircles = new LinkedHashMap<String, Circle>();
        private final Map<String, PendingIntent> mIntents = new HashMap<String, PendingIntent>();
        private final Map<String, Boolean> mInside = new HashMap<String, Boolean>();

        Geofences(Context context) {
            mContext = context;
        }

        synchronized void add(Circle circle, PendingIntent pendingIntent) {
            if (mCircles.isEmpty()) {
                locationManager(mContext).requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
            mCircles.put(circle.requestId, circle);
            mIntents.put(circle.requestId, pendingIntent);
            mInside.remove(circle.requestId);
        }

        /**
         * Removes the geofences with the given ids, or those added with the given PendingIntent.
         */
        synchronized void remove(List<String> ids, PendingIntent pendingIntent) {
            for (Iterator<String> it = mCircles.keySet().iterator(); it.hasNext(); ) {
                String id = it.next();
                if (ids != null ? ids.contains(id) : pendingIntent.equals(mIntents.get(id))) {
                    it.remove();
                    mIntents.remove(id);
                    mInside.remove(id);
                }
            }
            if (mCircles.isEmpty()) {
                locationManager(mContext).removeUpdates(this);
            }
        }

        @Override
        public void onLocationChanged(Location location) {
            check(location);
        }

        /**
         * Sends one intent per PendingIntent and transition, naming the geofences that made it.
         */
        synchronized void check(Location fix) {
            if (fix == null) {
                return;
            }
            Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<PendingIntent, ArrayList<String>>();
            Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<PendingIntent, ArrayList<String>>();
            float[] distance = new float[1];
            for (Iterator<Circle> it = mCircles.values().iterator(); it.hasNext(); ) {
                Circle circle = it.next();
                if (SystemClock.elapsedRealtime() >= circle.expiresAt) {
                    it.remove();
                    mIntents.remove(circle.requestId);
                    mInside.remove(circle.requestId);
                    continue;
                }
                Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), circle.latitude, circle.longitude, distance);
                boolean inside = distance[0] <= circle.radius;
                Boolean wasInside = mInside.put(circle.requestId, inside);
                int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                // nothing is sent for a first fix outside, as the device never was inside
                if ((wasInside == null ? inside : wasInside != inside) && (circle.transitionTypes & transition) != 0) {
                    Map<PendingIntent, ArrayList<String>> changed = inside ? entered : exited;
                    PendingIntent pendingIntent = mIntents.get(circle.requestId);
                    if (!changed.containsKey(pendingIntent)) {
                        changed.put(pendingIntent, new ArrayList<String>());
                    }
                    changed.get(pendingIntent).add(circle.requestId);
                }
            }
            send(entered, Geofence.GEOFENCE_TRANSITION_ENTER);
            send(exited, Geofence.GEOFENCE_TRANSITION_EXIT);
        }

        private void send(Map<PendingIntent, ArrayList<String>> changed, int transition) {
            for (Map.Entry<PendingIntent, ArrayList<String>> entry : changed.entrySet()) {
                Intent fillIn = new Intent()
                        .putExtra(EXTRA_TRANSITION, transition)
                        .putExtra(EXTRA_REQUEST_IDS, entry.getValue().toArray(new String[entry.getValue().size()]));
                try {
                    entry.getKey().send(mContext, 0, fillIn);
                } catch (PendingIntent.CanceledException e) {
                    remove(entry.getValue(), null);
                }
            }
        }
    }
}
