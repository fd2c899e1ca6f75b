/*
 * Checks the image-to-geo projection against the map's own projection. A 100x50 image spans 30N to
 * 50N and 90W to 70W over a 400x300 view centred on 40N 80W. Its screen corners map to its corner
 * pixels and back, its on-screen area is clipped to the view, and an image far outside the visible
 * region is reported invisible.
 */
package com.belronor.android.framework.map.overlay;

import static org.junit.Assert.*;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WSIMapImageToGeoAreaProjectionImplTest {

    /** The map's own projection of a 400x300 view around 40N 80W at zoom 4 is the reference. */
    private static Projection mapProjection() {
        MapView view = new MapView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 400, 300);
        view.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -80), 4));
        return view.getMap().getProjection();
    }

    /**
     * A 1 px tolerance absorbs rounding, because the map returns whole-pixel screen points.
     */
    private static void assertPoint(float x, float y, PointF point) {
        assertEquals(x, point.x, 1f);
        assertEquals(y, point.y, 1f);
    }

    @Test
    public void screenPointsMapToTheImagesPixelsAndBackAndItsAreaIsClippedToTheView() {
        Projection map = mapProjection();
        LatLngBounds bounds = new LatLngBounds(new LatLng(30, -90), new LatLng(50, -70));
        // The arguments are the visible bounds, the view size of 400 by 300, the image size of 100
        // by 50, and the image's geographic bounds.
        WSIMapImageToGeoAreaProjection projection = WSIMapImageToGeoAreaProjectionImpl.getInstance(
                map.getVisibleRegion().latLngBounds, 400, 300, 100, 50, bounds);

        Point southWest = map.toScreenLocation(bounds.southwest);
        Point northEast = map.toScreenLocation(bounds.northeast);
        assertTrue(projection.isImageVisible());
        RectF area = projection.getImageOnScreenArea();
        assertEquals(southWest.x, area.left, 1f);
        // The image's north edge at 50N lies above the top of the view, so the area is clipped to
        // 0 there; the other three edges are the bounds' own screen points.
        assertEquals(0, area.top, 0f);
        assertEquals(northEast.x, area.right, 1f);
        assertEquals(southWest.y, area.bottom, 1f);

        PointF image = new PointF();
        // the image's corners on screen are its corner pixels, on both axes
        projection.toImageCoordinates(new PointF(southWest.x, southWest.y), image);
        // Image rows grow downward, so the south-west corner is pixel (0, 50), the bottom-left.
        assertPoint(0, 50, image);
        projection.toImageCoordinates(new PointF(northEast.x, southWest.y), image);
        assertPoint(100, 50, image);
        Point middle = map.toScreenLocation(new LatLng(40, -80));
        projection.toImageCoordinates(new PointF(middle.x, middle.y), image);
        // Only x is checked: 80W is halfway between 90W and 70W, and longitude is linear on
        // screen, giving pixel 50. Under Mercator, 40N is not halfway in screen rows.
        assertEquals(50, image.x, 0.5f);

        PointF screen = new PointF();
        // Pixel (100, 0) is the north-east corner; it maps to its true screen point even though
        // that lies above the view.
        projection.toOnScreenCoordinates(new PointF(100, 0), screen);
        assertPoint(northEast.x, northEast.y, screen);
        projection.toOnScreenCoordinates(image, screen);
        assertPoint(middle.x, middle.y, screen);

        projection.release();
        assertTrue(projection.isReleased());
    }

    @Test
    public void anImageOutsideTheVisibleRegionIsInvisible() {
        WSIMapImageToGeoAreaProjection projection = WSIMapImageToGeoAreaProjectionImpl.getInstance(
                mapProjection().getVisibleRegion().latLngBounds, 400, 300, 100, 50,
                new LatLngBounds(new LatLng(-40, 100), new LatLng(-30, 120)));
        // Southern-hemisphere bounds at east longitudes cannot meet a view centred on 40N 80W.
        assertFalse(projection.isImageVisible());
        projection.release();
    }
}
