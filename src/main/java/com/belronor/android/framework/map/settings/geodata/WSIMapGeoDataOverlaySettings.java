package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * The map's geo-data overlays and which of them are shown, each in one of its categories.
 */
public interface WSIMapGeoDataOverlaySettings extends WSIMapSettings {
    /**
     * All configured overlays, shown or hidden alike. Which are shown is asked per overlay.
     */
    GeoOverlays getGeoOverlays();

    /**
     * Shows an overlay in a category (its default when null), or hides it.
     */
    void setGeoOverlayEnabled(GeoOverlay overlay, boolean enabled, String category);

    /**
     * The category an overlay is shown in, or null when it is hidden.
     */
    String getEnabledGeoOverlayCategory(GeoOverlay overlay);
}
