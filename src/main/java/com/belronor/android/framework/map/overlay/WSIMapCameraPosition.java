package com.belronor.android.framework.map.overlay;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The map's camera as overlays see it: target, bearing, zoom and the region the view shows.
 */
public class WSIMapCameraPosition {
    private final CameraPosition mCameraPosition;
    private final LatLngBounds mVisibleRegion;

    public WSIMapCameraPosition(CameraPosition cameraPosition, LatLngBounds visibleRegion) {
        mCameraPosition = cameraPosition;
        mVisibleRegion = visibleRegion;
    }

    /**
     * False while the map view has no size, so its visible region is empty.
     */
    public boolean isInitialized() {
        // The comparison is strict on both axes, so a view with no size, whose region collapses to
        // a point, counts as not initialized.
        return mVisibleRegion.northeast.latitude > mVisibleRegion.southwest.latitude
                && mVisibleRegion.northeast.longitude > mVisibleRegion.southwest.longitude;
    }

    public float getBearing() {
        return mCameraPosition.bearing;
    }

    public LatLng getTarget() {
        return mCameraPosition.target;
    }

    /**
     * The zoom's whole part.
     */
    public int getZoom() {
        // Truncates: zoom 6.7 gives 6 here but 7 from getTilesZoom.
        return (int) mCameraPosition.zoom;
    }

    /**
     * The zoom level of the tiles shown: the nearest whole zoom.
     */
    public int getTilesZoom() {
        // Math.round rounds halves up, so 6.5 gives 7.
        return Math.round(mCameraPosition.zoom);
    }

    public float getPreciseZoom() {
        return mCameraPosition.zoom;
    }

    public LatLngBounds getVisibleRegion() {
        return mVisibleRegion;
    }
}
