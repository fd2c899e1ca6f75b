package com.belronor.android.framework.map.overlay;

import android.graphics.PointF;

import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Web-Mercator projection of the earth onto a map view that shows a visible region across its
 * width: screen pixels from the region's north-west corner, y down. Pooled: take one from
 * {@link #MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL} and {@link #release} it.
 */
class MercatorWSIMapProjection {
    private double mWest;
    private double mNorth;
    private double mScale;

    /**
     * Private, so instances come only from the pool.
     */
    private MercatorWSIMapProjection() {}

    void initialize(int viewWidth, LatLngBounds visibleRegion) {
        mWest = worldX(visibleRegion.southwest.longitude);
        mNorth = worldY(visibleRegion.northeast.latitude);
        // One scale serves both axes, since Mercator keeps shapes. The whole world, -180 to 180,
        // across 1080 px gives a scale of 1080, and longitude 0 lands at x 540.
        mScale = viewWidth / (worldX(visibleRegion.northeast.longitude) - mWest);
    }

    void toOnScreenCoordinates(LatLng point, PointF onScreenPoint) {
        onScreenPoint.x = (float) ((worldX(point.longitude) - mWest) * mScale);
        onScreenPoint.y = (float) ((worldY(point.latitude) - mNorth) * mScale);
    }

    void release() {
        // The instance must not be used after this, since the pool may hand it out again.
        MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL.notifyInstanceNotInUse(this);
    }

    /** The longitude as a share of the world's width, 0 at -180. */
    private static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** The latitude as a share of the world's height, 0 at the top. */
    private static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        // Latitude 0 gives 0.5, and about ±85.05° gives 0 or 1, the edges of the square web map.
        // At ±90° the log is infinite.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static final InstancesPool<MercatorWSIMapProjection> MERCATOR_WSI_MAP_PROJECTION_INSTANCES_POOL =
            InstancesPoolFactory.createInstancesPool(2, new InstancesPoolDelegate<MercatorWSIMapProjection>() {
                @Override
                public MercatorWSIMapProjection createInstance() {
                    return new MercatorWSIMapProjection();
                }

                @Override
                public void restoreInstanceInitialState(MercatorWSIMapProjection instance) {
                    instance.mWest = 0;
                    instance.mNorth = 0;
                    instance.mScale = 0;
                }

                @Override
                public String getInstancesPoolName() {
                    return "MercatorWSIMapProjectionInstancesPool";
                }
            });
}
