// Stand-in for Google Maps (com.google.android.gms.maps): see README "Stand-ins".
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web-Mercator arithmetic between the earth and a map's screen for one camera position: at zoom z
 * the world is 256 * 2^z pixels wide, and the camera's target sits in the middle of the map less
 * its padding.
 */
public final class Projection {
    static final double TILE_SIZE = 256;

    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;
    private final double mCentreX;
    private final double mCentreY;

    Projection(CameraPosition camera, int width, int height, int paddingLeft, int paddingTop, int paddingRight,
               int paddingBottom) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
        mCentreX = paddingLeft + (width - paddingLeft - paddingRight) / 2.0;
        mCentreY = paddingTop + (height - paddingTop - paddingBottom) / 2.0;
    }

    /**
     * Tilt and bearing are ignored, so points are placed as for a flat, north-up camera, as Google
     * Maps does only at tilt and bearing 0.
     */
    public Point toScreenLocation(LatLng location) {
        double scale = TILE_SIZE * Math.pow(2, mCamera.zoom);
        double x = (worldX(location.longitude) - worldX(mCamera.target.longitude)) * scale + mCentreX;
        double y = (worldY(location.latitude) - worldY(mCamera.target.latitude)) * scale + mCentreY;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = TILE_SIZE * Math.pow(2, mCamera.zoom);
        double x = worldX(mCamera.target.longitude) + (point.x - mCentreX) / scale;
        double y = worldY(mCamera.target.latitude) + (point.y - mCentreY) / scale;
        return new LatLng(latitude(y), x * 360 - 180);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng northWest = fromScreenLocation(new Point(0, 0));
        LatLng southEast = fromScreenLocation(new Point(mWidth, mHeight));
        return new VisibleRegion(new LatLngBounds(new LatLng(southEast.latitude, northWest.longitude),
                new LatLng(northWest.latitude, southEast.longitude)));
    }

    /** The longitude as a share of the world's width, 0 at -180. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The latitude as a share of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }
}
