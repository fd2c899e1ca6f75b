package com.belronor.android.framework.map.overlay;

/**
 * What the map offers the parts shown on it.
 */
public interface WSIMapController {

    /**
     * Closes the geo callout shown.
     */
    void dismissMapGeoCallout(boolean animated);
}
