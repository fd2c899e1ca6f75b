/*
 * Maps points between the screen and an image stretched over geographic bounds, for a given map
 * visible region and view size. getInstance takes a pooled instance, and initialize projects the
 * image's northeast and southwest corners to the screen through a pooled Mercator projection. From
 * those corners it derives the image's screen rectangle, whether that rectangle overlaps the
 * screen, and a pixel ratio for each axis. Reads take a read lock, while initialize and
 * restoreInitialState take the write lock. release hands the instance back to a static pool whose
 * delegate resets it through restoreInitialState.
 */
package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.google.android.gms.maps.model.LatLngBounds;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class WSIMapImageToGeoAreaProjectionImpl implements WSIMapImageToGeoAreaProjection {
    protected final String mTag = this.getClass().getSimpleName();

    /**
     * Guards every mutable field below, including the fields of the shared PointF and RectF
     * objects.
     */
    private final ReadWriteLock mStateLock = new ReentrantReadWriteLock();

    /**
     * The top-right point is the projected image northeast corner, and the bottom-left point is
     * the southwest corner.
     */
    private final PointF mImageOnScrnTopRightPoint = new PointF();
    private final PointF mImageOnScrnBottomLeftPoint = new PointF();
    /**
     * Top and left stay 0, so this covers (0, 0) to the view size.
     */
    private final RectF mScrnArea = new RectF();
    private final RectF mImageOnScrnArea = new RectF();
    private LatLngBounds mMapVisibleRegion;
    private LatLngBounds mImageBounds;
    private float mImagePixelToScrnPixelRatioX;
    private float mImagePixelToScrnPixelRatioY;
    private boolean mImageVisible;
    /**
     * True until initialize finishes, and again after restoreInitialState.
     */
    private boolean mReleased = true;

    /**
     * Private, so instances come only from the pool through getInstance.
     */
    private WSIMapImageToGeoAreaProjectionImpl() {}

    /**
     * Offsets from the image's left edge x and top edge y, then scales. With the left edge at 100
     * and an X ratio of 2, screen x 150 gives image x 100. With the top edge at 50 and a Y ratio
     * of 4, screen y 60 gives image y 40.
     */
    @Override
    public void toImageCoordinates(PointF onScreenCoordinate, PointF imagePoint) {
        try {
            mStateLock.readLock().lock();

            imagePoint.x = (onScreenCoordinate.x - mImageOnScrnBottomLeftPoint.x) * mImagePixelToScrnPixelRatioX;
            imagePoint.y = (onScreenCoordinate.y - mImageOnScrnTopRightPoint.y) * mImagePixelToScrnPixelRatioY;
        }
        finally {
            mStateLock.readLock().unlock();
        }
    }

    @Override
    public void toOnScreenCoordinates(PointF imagePoint, PointF onScreenCoordinate) {
        try {
            mStateLock.readLock().lock();

            // Inverse of toImageCoordinates; the ratios are 0 until initialize, and division then
            // gives infinity.
            onScreenCoordinate.x = imagePoint.x / mImagePixelToScrnPixelRatioX + mImageOnScrnBottomLeftPoint.x;
            onScreenCoordinate.y = imagePoint.y / mImagePixelToScrnPixelRatioY + mImageOnScrnTopRightPoint.y;
        }
        finally {
            mStateLock.readLock().unlock();
        }
    }

    /**
     * Returns the internal RectF itself, so the lock covers only the read of the reference; a
     * later initialize or reset changes it in place.
     */
    @Override
    public RectF getImageOnScreenArea() {
        try {
            mStateLock.readLock().lock();

            return mImageOnScrnArea;
        }
        finally {
            mStateLock.readLock().unlock();
        }
    }

    @Override
    public boolean isImageVisible() {
        try {
            mStateLock.readLock().lock();

            return mImageVisible;
        }
        finally {
            mStateLock.readLock().unlock();
        }
    }

    @Override
    public LatLngBounds getMapVisibleRegion() {
        try {
            mStateLock.readLock().lock();

            return mMapVisibleRegion;
        }
        finally {
            mStateLock.readLock().unlock();
        }
    }

    @Override
    public LatLngBounds getImageBounds() {
        try {
            mStateLock.readLock().lock();

            return mImageBounds;
        }
        finally {
            mStateLock.readLock().unlock();
        }
    }

    @Override
    public void release() {
        // The pool resets the instance through restoreInitialState via its delegate, which sets
        // mReleased.
        INSTANCES_POOL.notifyInstanceNotInUse(WSIMapImageToGeoAreaProjectionImpl.this);
    }

    @Override
    public boolean isReleased() {
        try {
            mStateLock.readLock().lock();

            return mReleased;
        }
        finally {
            mStateLock.readLock().unlock();
        }
    }

    /**
     * Sets all state under one write lock, so readers see either the old values or the complete
     * new ones.
     */
    private void initialize(LatLngBounds mapVisibleRegion,
                            int mapViewWidth,
                            int mapViewHeight,
                            int imageWidth,
                            int imageHeight,
                            LatLngBounds imageBounds) {
        if (MapConfigInfo.DEBUG) {
            Log.d(mTag, ("initialize :: mapVisibleRegion = " + mapVisibleRegion
                            + ", mapViewWidth = " + mapViewWidth
                            + ", mapViewHeight = " + mapViewHeight
                            + ", imageWidth = " + imageWidth
                            + ", imageHeight = " + imageHeight
                            + ", imageBounds = " + imageBounds));
        }

        try {
            mStateLock.writeLock().lock();

            mMapVisibleRegion = mapVisibleRegion;
            mImageBounds = imageBounds;

            // Only bottom and right are set, since top and left keep the 0 set by
            // restoreInitialState.
            mScrnArea.bottom = mapViewHeight;
            mScrnArea.right = mapViewWidth;

            // Borrowed only for the two corner projections and released before this method
            // returns.
            MercatorWSIMapProjection mapProjection =
                    MercatorWSIMapProjection.MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.takeInstance();
            mapProjection.initialize(mapViewWidth, mapVisibleRegion);
            mapProjection.toOnScreenCoordinates(imageBounds.northeast, mImageOnScrnTopRightPoint);
            mapProjection.toOnScreenCoordinates(imageBounds.southwest, mImageOnScrnBottomLeftPoint);
            mapProjection.release();

            // The north corner gives the top edge and the south corner gives the bottom, as screen
            // y grows downward.
            mImageOnScrnArea.top = mImageOnScrnTopRightPoint.y;
            mImageOnScrnArea.left = mImageOnScrnBottomLeftPoint.x;
            mImageOnScrnArea.bottom = mImageOnScrnBottomLeftPoint.y;
            mImageOnScrnArea.right = mImageOnScrnTopRightPoint.x;

            // RectF.intersect returns whether the rectangles overlap and, if they do, clips
            // mImageOnScrnArea to the screen; otherwise it leaves the area unchanged.
            mImageVisible = mImageOnScrnArea.intersect(mScrnArea);
            // Computed from the unclipped corner points, one per axis, as the image is stretched
            // over its bounds: a 512x512 image spanning 256x128 screen pixels gives 2 and 4.
            mImagePixelToScrnPixelRatioX = (float) ((double) imageWidth / (mImageOnScrnTopRightPoint.x - mImageOnScrnBottomLeftPoint.x));
            mImagePixelToScrnPixelRatioY = (float) ((double) imageHeight / (mImageOnScrnBottomLeftPoint.y - mImageOnScrnTopRightPoint.y));

            // Marked in use only after every derived value is set, still inside the write lock.
            mReleased = false;
        }
        finally {
            mStateLock.writeLock().unlock();
        }
    }

    /**
     * Zeroes every value and marks the instance released.
     */
    private void restoreInitialState() {
        try {
            mStateLock.writeLock().lock();

            mImageOnScrnTopRightPoint.x = 0;
            mImageOnScrnTopRightPoint.y = 0;
            mImageOnScrnBottomLeftPoint.x = 0;
            mImageOnScrnBottomLeftPoint.y = 0;
            mScrnArea.top = 0;
            mScrnArea.left = 0;
            mScrnArea.bottom = 0;
            mScrnArea.right = 0;
            mImageOnScrnArea.top = 0;
            mImageOnScrnArea.left = 0;
            mImageOnScrnArea.bottom = 0;
            mImageOnScrnArea.right = 0;
            mImagePixelToScrnPixelRatioX = 0;
            mImagePixelToScrnPixelRatioY = 0;
            mImageVisible = false;
            mMapVisibleRegion = null;
            mImageBounds = null;
            mReleased = true;
        }
        finally {
            mStateLock.writeLock().unlock();
        }
    }

    /**
     * Each call takes its own pooled instance, which must be handed back with release.
     */
    static WSIMapImageToGeoAreaProjection getInstance(LatLngBounds mapVisibleRegion,
                                                             int mapViewWidth,
                                                             int mapViewHeight,
                                                             int imageWidth,
                                                             int imageHeight,
                                                             LatLngBounds imageBounds) {
        WSIMapImageToGeoAreaProjectionImpl imageToGeoAreaProjection = INSTANCES_POOL.takeInstance();
        imageToGeoAreaProjection.initialize(mapVisibleRegion, mapViewWidth, mapViewHeight, imageWidth, imageHeight, imageBounds);

        return imageToGeoAreaProjection;
    }

    private static class WSIMapImageToGeoAreaProjectionImplInstancesPoolDelegateImpl implements InstancesPoolDelegate<WSIMapImageToGeoAreaProjectionImpl> {
        private static final String POOL_NAME = "WSIMapImageToGeoAreaProjectionImplInstancesPool";

        @Override
        public WSIMapImageToGeoAreaProjectionImpl createInstance() {
            return new WSIMapImageToGeoAreaProjectionImpl();
        }

        @Override
        public void restoreInstanceInitialState(WSIMapImageToGeoAreaProjectionImpl instance) {
            instance.restoreInitialState();
        }

        @Override
        public String getInstancesPoolName() {
            return POOL_NAME;
        }
    }

    private static final int INSTANCES_POOL_SIZE = 5;
    /**
     * Static pool of 5 instances, shared by every getInstance caller.
     */
    private static final InstancesPool<WSIMapImageToGeoAreaProjectionImpl> INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(INSTANCES_POOL_SIZE, new WSIMapImageToGeoAreaProjectionImplInstancesPoolDelegateImpl());

}
