package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.util.List;

/**
 * Location helpers: which locations the user pinned on the map, whether the device can give its
 * location, and the platform geocoder's address of a point.
 */
public final class LocationUtils {
    /**
     * Pinned flags live in the default shared preferences, one boolean per key built by
     * pinpointKey.
     */
    private static final String PREF_PINPOINTED_PREFIX = "location_pinpointed_";

    /**
     * Only static helpers; no instances.
     */
    private LocationUtils() {
    }

    public static boolean isLocationPinpointed(Context context, WSILocation location) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(pinpointKey(location), false);
    }

    public static void setLocationAsPinPointed(Context context, WSILocation location) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(pinpointKey(location), true).apply();
    }

    /**
     * Whether location services are on: the GPS or the network provider is enabled.
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Network location alone also counts as enabled.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * The first address line the platform geocoder gives for the point, or null.
     */
    public static String getGeocoderAddress(Context context, float latitude, float longitude) {
        try {
            // A blocking call that may go to the network, so keep it off the main thread. At most
            // one result is asked for.
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0).getAddressLine(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static String pinpointKey(WSILocation location) {
        return PREF_PINPOINTED_PREFIX + location.getLocationId().getId() + "@" + location.getGeoPoint().latitude
                + "," + location.getGeoPoint().longitude;
    }
}
