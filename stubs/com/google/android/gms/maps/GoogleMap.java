// Stand-in for Google Maps (com.google.android.gms.maps): see README "Stand-ins".
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map's state: its camera, padding, type and markers, with the projection for its view's size.
 * No map is drawn: a snapshot shows the map view as it is.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    /**
     * Fixed limits here; in Google Maps the maximum zoom varies with the map type and the place.
     */
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View mView;
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mPaddingLeft, mPaddingTop, mPaddingRight, mPaddingBottom;
    private int mMapType = MAP_TYPE_NORMAL;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private InfoWindowAdapter mInfoWindowAdapter;

    GoogleMap(View view) {
        mView = view;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition camera = update.apply(mCamera, mView.getWidth() - mPaddingLeft - mPaddingRight,
                mView.getHeight() - mPaddingTop - mPaddingBottom);
        mCamera = new CameraPosition(camera.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, camera.zoom)),
                camera.tilt, camera.bearing);
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * Moves at once; the callback hears that the move finished.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The duration is ignored and onFinish is called before this returns, where Google Maps
        // calls it when the animation ends.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    /**
     * The camera's target stays in the middle of the map less its padding.
     */
    public void setPadding(int left, int top, int right, int bottom) {
        mPaddingLeft = left;
        mPaddingTop = top;
        mPaddingRight = right;
        mPaddingBottom = bottom;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(), mPaddingLeft, mPaddingTop,
                mPaddingRight, mPaddingBottom);
    }

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(new Marker.Remover() {
            @Override
            public void remove(Marker marker) {
                mMarkers.remove(marker);
            }
        }, options);
        mMarkers.add(marker);
        return marker;
    }

    public void clear() {
        mMarkers.clear();
    }

    /**
     * Draws the map view into the given bitmap (or a new one) and hands it over on the main thread.
     */
    public void snapshot(final SnapshotReadyCallback callback, final Bitmap bitmap) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Bitmap snapshot = bitmap != null ? bitmap
                        : Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()), Bitmap.Config.ARGB_8888);
                mView.draw(new Canvas(snapshot));
                callback.onSnapshotReady(snapshot);
            }
        });
    }

    public void snapshot(SnapshotReadyCallback callback) {
        snapshot(callback, null);
    }

    /**
     * A user's drag of the shown, draggable marker at a point to another point, told to the drag
     * listener as the map tells it; false when no such marker is there.
     */
    public boolean dragMarker(LatLng from, LatLng to) {
        for (Marker marker : new ArrayList<Marker>(mMarkers)) {
            if (marker.isVisible() && marker.isDraggable() && marker.getPosition().equals(from)) {
                if (mOnMarkerDragListener != null) {
                    mOnMarkerDragListener.onMarkerDragStart(marker);
                }
                marker.setPosition(to);
                if (mOnMarkerDragListener != null) {
                    mOnMarkerDragListener.onMarkerDrag(marker);
                    mOnMarkerDragListener.onMarkerDragEnd(marker);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * A tap on the map at a screen point, as the map view passes it on.
     */
    void onClick(android.graphics.Point point) {
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(getProjection().fromScreenLocation(point));
        }
    }
}
