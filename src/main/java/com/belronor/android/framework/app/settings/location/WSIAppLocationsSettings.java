package com.belronor.android.framework.app.settings.location;

import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.Collection;

/**
 * The user's locations: the saved (stationary) list, the home location that alerts are for, the
 * current location that the screens show, and the device's own (GPS) location, which either may
 * follow. Read from {@code <Locations>} of the app config, kept in the preferences.
 */
public interface WSIAppLocationsSettings extends WSIMapSettings {

    /**
     * Only the saved list; home and current may instead follow the GPS location.
     */
    Collection<WSILocation> getStationaryLocations();

    void addStationaryLocation(WSILocation location);

    /**
     * Puts the new location in the old one's place, in the saved list and as home or current.
     */
    void updateLocation(WSILocation oldLocation, WSILocation newLocation);

    /**
     * Gives the location a nickname; a location not saved yet ({@code isNew}) is only renamed.
     */
    void updateLocation(WSILocation location, String alias, boolean isNew);

    /**
     * @param location the new home, or null for the GPS location.
     */
    void setHomeLocation(WSILocation location);

    /**
     * The home location; the GPS location (null until known) when GPS is set as home.
     */
    WSILocation getHomeLocation();

    /**
     * True when home follows the device location rather than a saved one.
     */
    boolean isGPSLocationSetAsHome();

    boolean isHomeLocation(WSILocation location);

    /**
     * From here on getCurrentLocation follows getGPSLocation.
     */
    void setGPSLocationAsCurrent();

    /**
     * Stops the current location from following GPS.
     */
    void setStationaryLocationAsCurrent(WSILocation location);

    boolean isGPSLocationSetAsCurrent();

    /**
     * The current location; the GPS location (null until known) when GPS is set as current.
     */
    WSILocation getCurrentLocation();

    /**
     * The current location in the map overlay's own model.
     */
    WSIMapLocation getCurrentWSIMapLocation();

    /**
     * The last known device location, named after the nearest place, or null.
     */
    WSILocation getGPSLocation();

    /**
     * Asks the device for its location, and the location server for the place there. Without
     * {@code force} a known GPS location is reported again instead.
     */
    void checkUpdateGPSLocation(boolean force);

    /**
     * @param notifyNow whether to tell the listener at once of a known GPS location.
     */
    void registerGPSLocationStateListener(GPSLocationStateListener listener, boolean notifyNow);

    /**
     * A registered listener keeps being told until it is removed here.
     */
    void unregisterGPSLocationStateListener(GPSLocationStateListener listener);

    void registerHomeLocationChangeListener(HomeLocationChangeListener listener);

    void unregisterHomeLocationChangeListener(HomeLocationChangeListener listener);

    /**
     * @param notifyNow whether to tell the listener at once of the current location.
     */
    void registerCurrentLocationChangeListener(CurrentLocationChangeListener listener, boolean notifyNow);

    void unregisterCurrentLocationChangeListener(CurrentLocationChangeListener listener);
}
