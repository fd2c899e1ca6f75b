package com.belronor.android.framework.map.overlay;

import android.content.Context;

/**
 * An overlay over the map. The map creates it with {@link #onCreate}, tells it each camera and
 * view-size change, pauses and resumes its rendering with the map's own lifecycle, and ends it
 * with {@link #onDestroy}. Each call comes on the UI thread.
 */
public abstract class AbstractWSIMapOverlay {
    protected final String mTag = getClass().getSimpleName();
    protected Context mContext;
    /**
     * Null until onCreate.
     */
    protected WSIMapController mMapController;
    /**
     * Null until the first camera change. Subclasses that override the on-methods must call super
     * to keep these fields current.
     */
    protected WSIMapCameraPosition mMapCameraPosition;
    /**
     * 0 until the first size change.
     */
    protected int mMapViewWidth;
    protected int mMapViewHeight;
    /**
     * False from creation, so rendering counts as running before the first onPause.
     */
    protected boolean mRenderingSuspended;

    protected AbstractWSIMapOverlay(Context context) {
        mContext = context;
    }

    public void onCreate(WSIMapController mapController) {
        mMapController = mapController;
    }

    public void onDestroy() {
    }

    public void onCameraChanged(WSIMapCameraPosition mapCameraPosition) {
        mMapCameraPosition = mapCameraPosition;
    }

    public void onWSIMapViewSizeChanged(int width, int height) {
        mMapViewWidth = width;
        mMapViewHeight = height;
    }

    public void onResume() {
        resumeOverlayRendering();
    }

    public void onPause() {
        suspendOverlayRendering();
    }

    protected void resumeOverlayRendering() {
        mRenderingSuspended = false;
    }

    protected void suspendOverlayRendering() {
        mRenderingSuspended = true;
    }
}
