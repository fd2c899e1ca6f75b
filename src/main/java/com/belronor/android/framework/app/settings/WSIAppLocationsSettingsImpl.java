/*
 * Manages the user's locations: a saved list seeded from the config's defaults, a chosen home and
 * current location, and a GPS location named after the nearest place the location search finds.
 * Home and current either point at a stored location or follow the GPS location, switched by
 * preference flags that default to GPS. Changes go to the shared preferences as JSON, and
 * listeners are called outside the synchronized blocks. checkUpdateGPSLocation picks a provider
 * and gets a fix, then findPlaceAt's background task stores the named place and tells the GPS and
 * current-location listeners.
 */
package com.belronor.android.framework.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.HomeLocationChangeListener;
import com.belronor.android.framework.app.settings.location.PreciseLocation;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.WSIAsyncTasksManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;

/**
 * Reads {@code <Locations><Location id="" name="" region="" country="" lat="" lng=""/>
 * </Locations>}: the location server and the default locations, which make the saved list until
 * the user changes it. The saved list, home, current and GPS locations are kept in the preferences
 * as JSON; the GPS location comes from the platform LocationManager, named by the location server.
 */
class WSIAppLocationsSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppLocationsSettings {
    private static final String PREF_LOCATIONS = "stationary_locations";
    private static final String PREF_HOME = "home_location";
    private static final String PREF_GPS_AS_HOME = "gps_as_home";
    private static final String PREF_CURRENT = "current_location";
    private static final String PREF_GPS_AS_CURRENT = "gps_as_current";
    private static final String PREF_GPS = "gps_location";
    private static final String PREF_GPS_FROM_GPS_PROVIDER = "gps_location_from_gps_provider";

    /**
     * Filled by the parser and marked as defaults; copied into mLocations only when no saved list
     * exists.
     */
    private final List<WSILocation> mDefaultLocations = new ArrayList<WSILocation>();
    /**
     * The working saved list, reset after every parse and guarded by this instance's lock.
     */
    private final List<WSILocation> mLocations = new ArrayList<WSILocation>();
    /**
     * Copy-on-write lists let a listener register or unregister during a notification loop,
     * because each loop walks a snapshot.
     */
    private final List<GPSLocationStateListener> mGpsListeners = new CopyOnWriteArrayList<GPSLocationStateListener>();
    private final List<HomeLocationChangeListener> mHomeListeners = new CopyOnWriteArrayList<HomeLocationChangeListener>();
    private final List<CurrentLocationChangeListener> mCurrentListeners =
            new CopyOnWriteArrayList<CurrentLocationChangeListener>();
    /**
     * The stored home; getHomeLocation returns it only while the GPS-as-home flag is false.
     */
    private WSILocation mHomeLocation;
    private WSILocation mCurrentLocation;
    private WSILocation mGpsLocation;
    /**
     * Whether mGpsLocation came from the GPS provider rather than the network one; passed to GPS
     * listeners.
     */
    private boolean mGpsFromGpsProvider;

    WSIAppLocationsSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
        // Stored values load here before any parse; an unreadable entry loads as null.
        mHomeLocation = read(PREF_HOME);
        mCurrentLocation = read(PREF_CURRENT);
        mGpsLocation = read(PREF_GPS);
        mGpsFromGpsProvider = prefs.getBoolean(PREF_GPS_FROM_GPS_PROVIDER, false);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<WSILocation>() {
            @Override
            protected String getTargetElementName() {
                return "Locations";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // Cleared at each <Locations> start so a second parse does not duplicate the
                // defaults.
                mDefaultLocations.clear();
            }

            @Override
            protected void initSettingsElement(Element element) {
                element.getChild("Location").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // lat and lng must be present and numeric: Double.parseDouble throws
                        // NullPointerException for a missing attribute and NumberFormatException
                        // for other text.
                        WSILocation location = new WSILocation(attributes.getValue("", "id"),
                                attributes.getValue("", "name"), attributes.getValue("", "region"),
                                attributes.getValue("", "country"), Double.parseDouble(attributes.getValue("", "lat")),
                                Double.parseDouble(attributes.getValue("", "lng")));
                        location.setDefaultLocation(true);
                        mDefaultLocations.add(location);
                    }
                });
            }

            @Override
            public void onAfterSettingsParse() {
                // A saved list, once written, replaces the defaults; saveLocations writes even an
                // empty list, so "[]" gives an empty list while a missing key (null) brings the
                // defaults back.
                mLocations.clear();
                String saved = mPrefs.getString(PREF_LOCATIONS, null);
                if (saved == null) {
                    mLocations.addAll(mDefaultLocations);
                    return;
                }
                try {
                    JSONArray array = new JSONArray(saved);
                    for (int i = 0; i < array.length(); i++) {
                        mLocations.add(WSILocation.fromJson(array.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    // Unlike read, which turns bad JSON into null, an unreadable saved list stops
                    // the parse with IllegalStateException.
                    throw new IllegalStateException("The saved locations cannot be read", e);
                }
            }
        };
    }

    @Override
    public synchronized Collection<WSILocation> getStationaryLocations() {
        // Copied under the lock so callers iterate a snapshot that later changes do not touch.
        return Collections.unmodifiableList(new ArrayList<WSILocation>(mLocations));
    }

    @Override
    public synchronized void addStationaryLocation(WSILocation location) {
        mLocations.add(location);
        saveLocations();
    }

    @Override
    public void updateLocation(WSILocation oldLocation, WSILocation newLocation) {
        boolean home;
        boolean current;
        synchronized (this) {
            // indexOf matches by equals and replaces only the first match; when nothing matches,
            // the list is untouched but home and current are still checked.
            int index = mLocations.indexOf(oldLocation);
            if (index >= 0) {
                mLocations.set(index, newLocation);
                saveLocations();
            }
            // oldLocation must not be null; the stored home is replaced even while GPS is the
            // home.
            home = oldLocation.equals(mHomeLocation);
            if (home) {
                mHomeLocation = newLocation;
                write(PREF_HOME, newLocation);
            }
            current = oldLocation.equals(mCurrentLocation);
            if (current) {
                mCurrentLocation = newLocation;
                write(PREF_CURRENT, newLocation);
            }
        }
        // Listeners hear only of a change they can see: while GPS is home, getHomeLocation returns
        // the GPS location, not the replaced one.
        if (home && !isGPSLocationSetAsHome()) {
            notifyHomeChanged();
        }
        if (current && !isGPSLocationSetAsCurrent()) {
            notifyCurrentChanged();
        }
    }

    @Override
    public void updateLocation(WSILocation location, String alias, boolean isNew) {
        // The alias is set on the object itself; for an existing location, replacing it with
        // itself saves the list and rewrites home and current so the alias is stored and listeners
        // are told, while a new location only gets the alias.
        location.setAlias(alias);
        if (!isNew) {
            updateLocation(location, location);
        }
    }

    @Override
    public void setHomeLocation(WSILocation location) {
        synchronized (this) {
            mHomeLocation = location;
            write(PREF_HOME, location);
            // Null means follow GPS: setHomeLocation(null) stores the flag true, and
            // getHomeLocation then returns mGpsLocation.
            mPrefs.edit().putBoolean(PREF_GPS_AS_HOME, location == null).apply();
        }
        notifyHomeChanged();
    }

    @Override
    public synchronized WSILocation getHomeLocation() {
        return isGPSLocationSetAsHome() ? mGpsLocation : mHomeLocation;
    }

    @Override
    public boolean isGPSLocationSetAsHome() {
        // Defaults to true, so home follows GPS until the user picks a location.
        return mPrefs.getBoolean(PREF_GPS_AS_HOME, true);
    }

    @Override
    public synchronized boolean isHomeLocation(WSILocation location) {
        // False while GPS is home, even when the location equals the stored home.
        return location != null && !isGPSLocationSetAsHome() && location.equals(mHomeLocation);
    }

    @Override
    public void setGPSLocationAsCurrent() {
        // Listeners first get whatever GPS location is held (possibly null); the unforced check
        // then reports a known location or seeks a new fix.
        mPrefs.edit().putBoolean(PREF_GPS_AS_CURRENT, true).apply();
        notifyCurrentChanged();
        checkUpdateGPSLocation(false);
    }

    @Override
    public void setStationaryLocationAsCurrent(WSILocation location) {
        synchronized (this) {
            mCurrentLocation = location;
            write(PREF_CURRENT, location);
            mPrefs.edit().putBoolean(PREF_GPS_AS_CURRENT, false).apply();
        }
        notifyCurrentChanged();
    }

    @Override
    public boolean isGPSLocationSetAsCurrent() {
        return mPrefs.getBoolean(PREF_GPS_AS_CURRENT, true);
    }

    @Override
    public synchronized WSILocation getCurrentLocation() {
        return isGPSLocationSetAsCurrent() ? mGpsLocation : mCurrentLocation;
    }

    @Override
    public WSIMapLocation getCurrentWSIMapLocation() {
        WSILocation current = getCurrentLocation();
        return current == null ? null : new WSIMapLocation(current.getGeoPoint());
    }

    @Override
    public synchronized WSILocation getGPSLocation() {
        return mGpsLocation;
    }

    @Override
    public void checkUpdateGPSLocation(boolean force) {
        // Unforced with a known location, no fix is sought and listeners get the stored provider
        // flag; force true always asks the LocationManager.
        if (!force && getGPSLocation() != null) {
            for (GPSLocationStateListener listener : mGpsListeners) {
                listener.onGPSLocationObtained(mGpsFromGpsProvider);
            }
            return;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Prefers GPS, then network, else null.
        String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
        boolean fromGps = LocationManager.GPS_PROVIDER.equals(provider);
        for (GPSLocationStateListener listener : mGpsListeners) {
            // onGPSLocationPreGet fires before the provider and permission check, so a failure
            // there still follows it; with no provider, fromGps is false.
            listener.onGPSLocationPreGet(fromGps);
        }
        if (provider == null || !PermissionUtils.isLocationPermissionsGranted(mContext)) {
            notifyGpsFailed(fromGps);
            return;
        }
        // A last known fix is used as is, however old; without one, a single update is asked for
        // and delivered on the main looper.
        Location fix = manager.getLastKnownLocation(provider);
        if (fix != null) {
            findPlaceAt(fix);
        } else {
            manager.requestSingleUpdate(provider, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    findPlaceAt(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        }
    }

    @Override
    public void registerGPSLocationStateListener(GPSLocationStateListener listener, boolean notifyNow) {
        // The contains check keeps each listener registered once.
        if (!mGpsListeners.contains(listener)) {
            mGpsListeners.add(listener);
        }
        // Fires only when a GPS location exists.
        if (notifyNow && getGPSLocation() != null) {
            listener.onGPSLocationObtained(mGpsFromGpsProvider);
        }
    }

    @Override
    public void unregisterGPSLocationStateListener(GPSLocationStateListener listener) {
        mGpsListeners.remove(listener);
    }

    @Override
    public void registerHomeLocationChangeListener(HomeLocationChangeListener listener) {
        if (!mHomeListeners.contains(listener)) {
            mHomeListeners.add(listener);
        }
    }

    @Override
    public void unregisterHomeLocationChangeListener(HomeLocationChangeListener listener) {
        mHomeListeners.remove(listener);
    }

    @Override
    public void registerCurrentLocationChangeListener(CurrentLocationChangeListener listener, boolean notifyNow) {
        if (!mCurrentListeners.contains(listener)) {
            mCurrentListeners.add(listener);
        }
        if (notifyNow) {
            // Fires even when the current location is null.
            listener.onCurrentLocationChanged(getCurrentLocation());
        }
    }

    @Override
    public void unregisterCurrentLocationChangeListener(CurrentLocationChangeListener listener) {
        mCurrentListeners.remove(listener);
    }


    /**
     * Names the fix after the nearest place that the location server knows, in the background.
     */
    private void findPlaceAt(final Location fix) {
        // The provider flag comes from the fix itself, not from the provider chosen in
        // checkUpdateGPSLocation.
        final boolean fromGps = LocationManager.GPS_PROVIDER.equals(fix.getProvider());
        WSIAsyncTasksManager.WSIAsyncTaskDelegate delegate = new WSIAsyncTasksManager.WSIAsyncTaskDelegate() {
            private WSILocation mPlace;

            @Override
            public void onPreLoad() {
            }

            @Override
            public String getAssociatedAsyncTaskKey() {
                // A fixed key, so the task registered for one place lookup is found and cancelled
                // when the next lookup starts.
                return "gps_location_place";
            }

            @Override
            public void loadData() throws Throwable {
                // Coordinates are narrowed to float for the search; the place is built from the
                // first result and the fix's double coordinates.
                List<WSILocation> places = ((WSIApp) mContext).getLocationSearchProvider()
                        .searchLocationByCoordinates((float) fix.getLatitude(), (float) fix.getLongitude());
                mPlace = places.isEmpty() ? null
                        : new PreciseLocation(places.get(0), fix.getLatitude(), fix.getLongitude());
            }

            @Override
            public Object getLoadedData() {
                return mPlace;
            }

            @Override
            public void onObtainLoadedData(Object data) {
                // A search with no results gives null, so the stored GPS location is kept and
                // onLoadSucceed reports a failure.
                if (data != null) {
                    // Locks the outer instance, the lock its synchronized getters use; a bare this
                    // would be the delegate.
                    synchronized (WSIAppLocationsSettingsImpl.this) {
                        mGpsLocation = (WSILocation) data;
                        mGpsFromGpsProvider = fromGps;
                        write(PREF_GPS, mGpsLocation);
                        mPrefs.edit().putBoolean(PREF_GPS_FROM_GPS_PROVIDER, fromGps).apply();
                    }
                }
            }

            @Override
            public void onLoadSucceed() {
                if (mPlace == null) {
                    notifyGpsFailed(fromGps);
                    return;
                }
                for (GPSLocationStateListener listener : mGpsListeners) {
                    listener.onGPSLocationObtained(fromGps);
                }
                // Current-location listeners are told only when current follows GPS.
                if (isGPSLocationSetAsCurrent()) {
                    notifyCurrentChanged();
                }
            }

            @Override
            public void onLoadFailed() {
                notifyGpsFailed(fromGps);
            }
        };
        // Any earlier lookup under the same key is cancelled, and the new task is registered in
        // its place.
        WSIAsyncTasksManager.LoadDataTask previous = WSIAsyncTasksManager.getTask(delegate);
        if (previous != null) {
            previous.cancel(true);
        }
        WSIAsyncTasksManager.LoadDataTask task = new WSIAsyncTasksManager.LoadDataTask(delegate);
        WSIAsyncTasksManager.addTask(delegate, task);
        task.execute();
    }

    private void notifyGpsFailed(boolean fromGps) {
        for (GPSLocationStateListener listener : mGpsListeners) {
            listener.onGPSLocationFailedObtain(fromGps);
        }
    }

    private void notifyHomeChanged() {
        for (HomeLocationChangeListener listener : mHomeListeners) {
            listener.onHomeLocationChanged();
        }
    }

    private void notifyCurrentChanged() {
        // Read once so every listener receives the same value.
        WSILocation current = getCurrentLocation();
        for (CurrentLocationChangeListener listener : mCurrentListeners) {
            listener.onCurrentLocationChanged(current);
        }
    }

    /**
     * Called from synchronized methods; the whole list is rewritten each time, and apply writes to
     * disk in the background.
     */
    private void saveLocations() {
        JSONArray array = new JSONArray();
        try {
            for (WSILocation location : mLocations) {
                array.put(location.toJson());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mPrefs.edit().putString(PREF_LOCATIONS, array.toString()).apply();
    }

    private void write(String key, WSILocation location) {
        try {
            // SharedPreferences treats a null string as removing the key, so read later returns
            // null for it.
            mPrefs.edit().putString(key, location == null ? null : location.toJson().toString()).apply();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private WSILocation read(String key) {
        String json = mPrefs.getString(key, null);
        try {
            // Bad JSON gives null instead of throwing, so a damaged entry acts as unset.
            return json == null ? null : WSILocation.fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }
}
