package com.belronor.android.framework.app.settings.location;

/**
 * Told when the current location changes, and on registering when asked.
 */
public interface CurrentLocationChangeListener {
    /**
     * The first call may come straight from registering, before any change.
     */
    void onCurrentLocationChanged(WSILocation currentLocation);
}
