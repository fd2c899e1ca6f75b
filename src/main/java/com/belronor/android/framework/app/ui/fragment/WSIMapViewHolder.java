package com.belronor.android.framework.app.ui.fragment;

import com.belronor.android.framework.map.WSIMapView;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

/**
 * Holds the one map view that the screens share.
 */
public interface WSIMapViewHolder {

    /**
     * The map view, showing the given settings mode.
     *
     * @param recreate whether a new map view is to be made
     */
    WSIMapView getMapView(int settingsMode, boolean recreate) throws GooglePlayServicesNotAvailableException;

    /**
     * Takes the code of a Google Play services error; getMapView throws when those services are
     * not available.
     */
    void handleGooglePlayServicesError(int errorCode);
}
