package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Converts between screen pixels and the pixels of an image stretched over geographic bounds, for
 * one visible region of the map.
 */
interface WSIMapImageToGeoAreaProjection {

    /**
     * Both conversions write into the point passed in, so callers can reuse one PointF.
     */
    void toImageCoordinates(PointF onScreenCoordinate, PointF imagePoint);

    void toOnScreenCoordinates(PointF imagePoint, PointF onScreenCoordinate);

    /**
     * The part of the screen the image covers, clipped to the view.
     */
    RectF getImageOnScreenArea();

    boolean isImageVisible();

    LatLngBounds getMapVisibleRegion();

    LatLngBounds getImageBounds();

    /**
     * Hands the projection back to its pool.
     */
    void release();

    boolean isReleased();
}
