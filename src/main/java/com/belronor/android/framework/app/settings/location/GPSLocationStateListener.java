package com.belronor.android.framework.app.settings.location;

/**
 * Follows a request for the device's location. {@code fromGPS} tells whether the fix came from the
 * GPS provider rather than the network one.
 */
public interface GPSLocationStateListener {
    /**
     * PreGet comes first, then failed or obtained for the same provider.
     */
    void onGPSLocationPreGet(boolean fromGPS);

    void onGPSLocationFailedObtain(boolean fromGPS);

    void onGPSLocationObtained(boolean fromGPS);
}
