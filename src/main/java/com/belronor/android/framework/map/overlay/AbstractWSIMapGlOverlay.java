/*
 * Keeps a copy of the map camera and viewport state that an OpenGL-drawn overlay reads while
 * drawing. Camera, view-size and rendering-suspension callbacks each take a pooled Runnable, fill
 * it with a snapshot of the current values and queue it on the GL view. When the GL view runs it,
 * the Runnable copies the values into the mGl* fields through onViewportParametersChanged or
 * onRenderingStateChanged and hands itself back to its pool. onCreate must run before any
 * callback, since it registers the overlay with the GL view and creates both pools. After
 * onDestroy releases the pools, further enqueue attempts are skipped.
 */
package com.belronor.android.framework.map.overlay;

import android.content.Context;
import android.graphics.PointF;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.belronor.android.framework.utils.opengl.GLDrawable;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base overlay rendered through OpenGL. Camera, viewport and rendering state changes are queued
 * to the GL thread, and {@link #mOnScreenToGLCoordinatesProjection} converts between screen
 * coordinates and GL coordinates centered in the viewport.
 */
abstract class AbstractWSIMapGlOverlay extends AbstractWSIMapOverlay implements GLDrawable {
    /**
     * Shared with subclasses for point conversion; its half sizes stay 0 until the first queued
     * viewport change calls initialize.
     */
    protected final OnScreenToGLCoordinatesProjection mOnScreenToGLCoordinatesProjection = new OnScreenToGLCoordinatesProjection2DImpl();

    /**
     * Copy of the suspended flag, written only by onRenderingStateChanged from a queued event.
     */
    protected boolean mGlRenderingSuspended;
    /**
     * The camera and viewport copies below are written together by onViewportParametersChanged, so
     * a single queued event updates them as one set.
     */
    protected float mGlWsiMapCameraBearing;
    protected LatLng mGlWsiMapCameraTarget;
    protected int mGlWsiMapZoom;
    protected int mGlWsiMapTilesZoom;
    protected float mGlWsiMapPreciseZoom;
    protected LatLngBounds mGlWsiMapVisibleRegion;
    protected int mGlWsiMapViewportWidth;
    protected int mGlWsiMapViewportHeight;
    /**
     * Held as passed to onSurfaceChanged, with no copy made; it is null until the surface is first
     * changed.
     */
    protected float[] mMVPMatrix;

    /**
     * Reusable event Runnables, each pool sized 5 by the constants at the end; created in onCreate
     * and released in onDestroy.
     */
    private InstancesPool<OnViewportParametersChangedRunnableImpl> mOnViewportParametersChangedRunnableImplInstancesPool;
    private InstancesPool<OnRenderingStateChangedRunnableImpl> mOnRenderingStateChangedRunnableImplInstancesPool;

    AbstractWSIMapGlOverlay(Context context) {
        super(context);
    }

    @Override
    public void onCreate(WSIMapController mapController) {
        super.onCreate(mapController);

        mMapController.getGlView().addDrawable(this);

        // The pools must exist before any camera or size callback, because the enqueue methods
        // take instances from them.
        mOnViewportParametersChangedRunnableImplInstancesPool =
                InstancesPoolFactory.createInstancesPool(ON_VIEWPORT_PARAMETERS_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE, new OnViewportParametersChangedRunnableImplInstancesPoolDelegateImpl() );
        mOnRenderingStateChangedRunnableImplInstancesPool =
                InstancesPoolFactory.createInstancesPool(ON_RENDERING_STATE_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE, new OnRenderingStateChangedRunnableImplInstancesPoolDelegateImpl());
    }

    @Override
    public void onDestroy() {
        // Releasing the pools makes the enqueue methods' isReleased checks skip any later
        // callbacks; super runs last.
        mMapController.getGlView().removeDrawable(this);

        mOnViewportParametersChangedRunnableImplInstancesPool.release();
        mOnRenderingStateChangedRunnableImplInstancesPool.release();

        super.onDestroy();
    }

    /**
     * Final, so subclasses see camera changes only through the queued onViewportParametersChanged.
     */
    @Override
    public final void onCameraChanged(WSIMapCameraPosition wsiMapCameraPosition) {
        super.onCameraChanged(wsiMapCameraPosition);

        // The queued event snapshots the camera position and view size as they are after super
        // returns.
        enqueueOnViewportParametersChangedEvent();
    }

    @Override
    public final void onWSIMapViewSizeChanged(int width, int height) {
        super.onWSIMapViewSizeChanged(width, height);

        enqueueOnViewportParametersChangedEvent();
    }

    @Override
    protected final void resumeOverlayRendering() {
        // The queued event carries mRenderingSuspended as it is after super returns.
        super.resumeOverlayRendering();

        enqueueOnRenderingStateChangedEvent();
    }

    @Override
    protected final void suspendOverlayRendering() {
        super.suspendOverlayRendering();

        enqueueOnRenderingStateChangedEvent();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height, float[] mvpMatrix) {
        if (MapConfigInfo.DEBUG) Log.d(mTag, ("onSurfaceChanged :: gl = " + gl + ", width = " + width + ", height = " + height + ", mvpMatrix = " + mvpMatrix));

        // Keeps the GL view's matrix reference for use while drawing.
        mMVPMatrix = mvpMatrix;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (MapConfigInfo.DEBUG) Log.d(mTag, ("onSurfaceCreated :: gl = " + gl + ", config = " + config));
    }

    /**
     * Runs from a queued viewport event and stores its snapshot, then resizes the projection; the
     * cast always holds because the final field is created as the 2D implementation.
     */
    protected void onViewportParametersChanged(float mapCameraBearing,
                                     LatLng mapCameraTarget,
                                     int mapCameraZoom,
                                     int mapCameraTilesZoom,
                                     float mapCameraPreciseZoom,
                                     LatLngBounds mapVisibleRegion,
                                     int mapViewWidth,
                                     int mapViewHeight) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, ("onViewportParametersChanged :: bearing = " + mapCameraBearing
                + ", target = " + mapCameraTarget
                + ", zoom = " + mapCameraZoom
                + ", tilesZoom = " + mapCameraTilesZoom
                + ", preciseZoom = " + mapCameraPreciseZoom
                + ", visibleRegion = " + mapVisibleRegion
                + ", viewportWidth = " + mapViewWidth
                + ", viewportHeight = " + mapViewHeight));
        }

        mGlWsiMapCameraBearing = mapCameraBearing;
        mGlWsiMapCameraTarget = mapCameraTarget;
        mGlWsiMapZoom = mapCameraZoom;
        mGlWsiMapTilesZoom = mapCameraTilesZoom;
        mGlWsiMapPreciseZoom = mapCameraPreciseZoom;
        mGlWsiMapVisibleRegion = mapVisibleRegion;
        mGlWsiMapViewportWidth = mapViewWidth;
        mGlWsiMapViewportHeight = mapViewHeight;

        ((OnScreenToGLCoordinatesProjection2DImpl) mOnScreenToGLCoordinatesProjection).initialize(mapViewWidth, mapViewHeight);
    }

    protected void onRenderingStateChanged(boolean renderingSuspended) {
        if (MapConfigInfo.DEBUG) Log.d(mTag, ("onRenderingStateChanged :: renderingSuspended = " + renderingSuspended));

        // Only this queued path updates the flag, so its changes are ordered with the viewport
        // events on the same GL queue.
        mGlRenderingSuspended = renderingSuspended;
    }

    /**
     * Nothing is queued until the view has a positive size and an initialized camera, so the
     * GL-side copies never receive a zero viewport from here. The values are copied into the
     * Runnable now, so later camera changes do not alter an event that is already queued.
     */
    private void enqueueOnViewportParametersChangedEvent() {
        if (mMapViewWidth > 0
            && mMapViewHeight > 0
            && mMapCameraPosition != null
            && mMapCameraPosition.isInitialized()) {
            if (!mOnViewportParametersChangedRunnableImplInstancesPool.isReleased()) {
                OnViewportParametersChangedRunnableImpl onViewportParametersChangedRunnableImpl =
                        mOnViewportParametersChangedRunnableImplInstancesPool.takeInstance();

                onViewportParametersChangedRunnableImpl.initialize(
                        mMapCameraPosition.getBearing(),
                        mMapCameraPosition.getTarget(),
                        mMapCameraPosition.getZoom(),
                        mMapCameraPosition.getTilesZoom(),
                        mMapCameraPosition.getPreciseZoom(),
                        mMapCameraPosition.getVisibleRegion(),
                        mMapViewWidth,
                        mMapViewHeight,
                        this);

                // The Runnable returns itself to the pool at the end of its own run.
                mMapController.getGlView().queueEvent(onViewportParametersChangedRunnableImpl);
            }
        }
    }

    /**
     * Unlike viewport events, this needs no size or camera check, since only a flag is carried.
     */
    private void enqueueOnRenderingStateChangedEvent() {
        if (!mOnRenderingStateChangedRunnableImplInstancesPool.isReleased()) {
            OnRenderingStateChangedRunnableImpl onRenderingStateChangedRunnableImpl =
                    mOnRenderingStateChangedRunnableImplInstancesPool.takeInstance();

            onRenderingStateChangedRunnableImpl.initialize(
                    mRenderingSuspended,
                    this);

            mMapController.getGlView().queueEvent(onRenderingStateChangedRunnableImpl);
        }
    }

    /**
     * Moves the origin from the screen's top-left, with y growing down, to the viewport centre,
     * with y growing up. For an 800x600 viewport, screen (100, 100) maps to GL (-300, 200), and
     * toScreenCoordinates maps it back: 600 - (200 + 300) = 100.
     */
    private static class OnScreenToGLCoordinatesProjection2DImpl implements OnScreenToGLCoordinatesProjection {
        private float mHalfViewportWidth;
        private float mHalfViewportHeight;
        private float mViewportHeight;

        @Override
        public void toGlCoordinates(PointF onScreenPoint, PointF glPoint) {
            glPoint.x = onScreenPoint.x - mHalfViewportWidth;
            glPoint.y = mViewportHeight - onScreenPoint.y - mHalfViewportHeight;
        }

        @Override
        public void toScreenCoordinates(PointF glPoint, PointF onScreenPoint) {
            onScreenPoint.x = glPoint.x + mHalfViewportWidth;
            onScreenPoint.y = mViewportHeight - (glPoint.y + mHalfViewportHeight);
        }

        /**
         * Called from onViewportParametersChanged with the view size of each queued event.
         */
        private void initialize(int width, int height) {
            mHalfViewportWidth = width / 2.0f;
            mViewportHeight = height;
            mHalfViewportHeight = mViewportHeight / 2.0f;
        }
    }

    protected interface OnScreenToGLCoordinatesProjection {
        public void toGlCoordinates(PointF onScreenPoint, PointF glWorldPoint);
        public void toScreenCoordinates(PointF glWorldPoint, PointF onScreenPoint);
    }

    /**
     * Holds one viewport snapshot. initialize runs on the callback thread and run on the GL view's
     * queue, and synchronized keeps the fields consistent between the two.
     */
    private static class OnViewportParametersChangedRunnableImpl implements Runnable {
        private float mBearing;
        private LatLng mTarget;
        private int mZoom;
        private int mTilesZoom;
        private float mPreciseZoom;
        private LatLngBounds mVisibleRegion;
        private int mViewportWidth;
        private int mViewportHeight;

        private AbstractWSIMapGlOverlay mOverlay;

        @Override
        public synchronized void run() {
            // A null overlay means the instance has been reset through restoreInitialState, so
            // there is nothing to deliver.
            if (mOverlay != null) {
                mOverlay.onViewportParametersChanged(mBearing, mTarget, mZoom, mTilesZoom, mPreciseZoom, mVisibleRegion, mViewportWidth, mViewportHeight);

                // Return happens only after delivery, so the pool cannot reset the fields while
                // they are being read.
                mOverlay.mOnViewportParametersChangedRunnableImplInstancesPool.notifyInstanceNotInUse(OnViewportParametersChangedRunnableImpl.this);
            }
        }

        private synchronized void initialize(float mapCameraBearing,
                                 LatLng mapCameraTarget,
                                 int mapCameraZoom,
                                 int mapCameraTilesZoom,
                                 float mapCameraPreciseZoom,
                                 LatLngBounds mapVisibleRegion,
                                 int mapViewWidth,
                                 int mapViewHeight,
                                 AbstractWSIMapGlOverlay overlay) {
            mBearing = mapCameraBearing;
            mTarget = mapCameraTarget;
            mZoom = mapCameraZoom;
            mTilesZoom = mapCameraTilesZoom;
            mPreciseZoom = mapCameraPreciseZoom;
            mVisibleRegion = mapVisibleRegion;
            mViewportWidth = mapViewWidth;
            mViewportHeight = mapViewHeight;
            mOverlay = overlay;
        }

        /**
         * Called through the pool delegate; it clears the overlay reference so a reset instance
         * does nothing if run.
         */
        private synchronized void restoreInitialState() {
            mBearing = 0;
            mTarget = null;
            mZoom = 0;
            mTilesZoom = 0;
            mPreciseZoom = 0.0f;
            mVisibleRegion = null;
            mViewportWidth = 0;
            mViewportHeight = 0;
            mOverlay = null;
        }
    }

    /**
     * Tells the pool how to create and reset viewport Runnables.
     */
    private static class OnViewportParametersChangedRunnableImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<OnViewportParametersChangedRunnableImpl> {
        private static final String POOL_NAME = "OnViewportParametersChangedRunnableImplInstancesPool";

        @Override
        public OnViewportParametersChangedRunnableImpl createInstance() {
            return new OnViewportParametersChangedRunnableImpl();
        }

        @Override
        public void restoreInstanceInitialState(OnViewportParametersChangedRunnableImpl instance) {
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    /**
     * Same pattern as the viewport Runnable, carrying only the suspended flag.
     */
    private static class OnRenderingStateChangedRunnableImpl implements Runnable {
        private boolean mRenderingSuspended;
        private AbstractWSIMapGlOverlay mOverlay;

        @Override
        public synchronized void run() {
            if (mOverlay != null) {
                mOverlay.onRenderingStateChanged(mRenderingSuspended);

                mOverlay.mOnRenderingStateChangedRunnableImplInstancesPool.notifyInstanceNotInUse(OnRenderingStateChangedRunnableImpl.this);
            }
        }

        private synchronized void initialize(boolean renderingSuspended,
                                 AbstractWSIMapGlOverlay overlay) {
            mRenderingSuspended = renderingSuspended;
            mOverlay = overlay;
        }

        private synchronized void restoreInitialState() {
            mRenderingSuspended = false;
            mOverlay = null;
        }
    }

    /**
     * Tells the pool how to create and reset rendering-state Runnables.
     */
    private static class OnRenderingStateChangedRunnableImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<OnRenderingStateChangedRunnableImpl> {
        private static final String POOL_NAME = "OnRenderingStateChangedRunnableImplInstancesPool";

        @Override
        public OnRenderingStateChangedRunnableImpl createInstance() {
            return new OnRenderingStateChangedRunnableImpl();
        }

        @Override
        public void restoreInstanceInitialState(OnRenderingStateChangedRunnableImpl instance) {
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    /**
     * Capacity of each of the two event pools.
     */
    private static final int ON_VIEWPORT_PARAMETERS_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE = 5;
    private static final int ON_RENDERING_STATE_CHANGED_RUNNABLE_IMPL_INSTANCES_POOL_SIZE = 5;
}
