package com.belronor.android.framework.map;

import android.view.View;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

/**
 * Told by the map what it shows: the current raster layer's frame and modes, geo overlay updates
 * and callouts.
 */
public interface WSIMapViewDelegate {

    /**
     * @param frameTimeMs the frame's time, or 0 when it has none
     */
    void onActiveRasterLayerTilesFrameChanged(int frame, int frames, long frameTimeMs);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode);

    void onActiveRasterLayerTilesUpdateFailed();

    void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

    /**
     * Gives the overlay whose update failed, as onGeoOverlayUpdated gives the updated one.
     */
    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

    /**
     * @return true when the delegate shows the callout itself, false to have the map show it
     */
    boolean onShowGeoCalloutView(View calloutView, GeoDataType geoDataType);

    void onDismissGeoCalloutView();
}
