/*
 * Opens the map with the Wind layer and reaches into its particle overlay, the only GL drawable,
 * by reading private fields through reflection. The test checks that all 2048 particles land on
 * the part of the view the wind image covers, and that each carries the U, V and T decoded from
 * the pixel under it. It also checks that one drawn frame moves each particle along its wind, that
 * pause empties and resume refills the particles, and that switching layer removes the overlay. A
 * server started before each test is reached through the services_url preference.
 */
package com.belronor.android.framework.map.overlay;

import static com.belronor.android.weather.ui.ScreenTest.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.belronor.android.framework.R;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.opengl.GLView;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.MasterActivityTest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.nio.FloatBuffer;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WSIWindParticlesMapOverlayImplTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    /**
     * Reference image that expected particle values are decoded from.
     */
    private final Bitmap mWind = BitmapFactory.decodeStream(mApp.getResources().openRawResource(R.raw.wind_stream));
    private StandInServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = StandInServer.start();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * getDeclaredField looks only at the object's own class, so the field must be declared there
     * and not inherited.
     */
    private static Object field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** The particles' data, 5 floats each (GL x, y, U, V, T), once all 2048 are placed in the area. */
    private static float[] particles(WSIWindParticlesMapOverlayImpl overlay, RectF area, int width, int height) throws Exception {
        final List<?> active = (List<?>) field(overlay, "mActiveParticles");
        FloatBuffer data = (FloatBuffer) field(overlay, "mParticlesDataBuffer");
        float[] particles = new float[2048 * 5];
        // Polls up to 250 times at 20 ms, about 5 s, until placement is complete; fail ends the
        // test if it never is.
        for (int i = 0; i < 250; i++) {
            Thread.sleep(20);
            // A partial list counts as not placed yet, so every one of the 2048 must be present.
            boolean inArea = active.size() == 2048;
            for (int p = 0; p < 2048 && inArea; p++) {
                for (int k = 0; k < 5; k++) {
                    // Each particle takes 20 floats in the buffer and the first 5 are copied;
                    // particle 3, for example, starts at index 60.
                    particles[p * 5 + k] = data.get(p * 20 + k);
                }
                // GL coordinates are centred with y upward: screen x is x + width/2 and screen y
                // is height/2 - y, so (0, 0) is the view's centre. The loop stops at the first
                // particle outside the area.
                inArea = area.contains(particles[p * 5] + width / 2f, height / 2f - particles[p * 5 + 1]);
            }
            if (inArea) {
                return particles;
            }
        }
        fail("particles not placed in " + area);
        return null;
    }

    /** Each particle's U, V and T are those of the wind image's pixel under it. */
    private void assertWindOf(float[] particles, Projection map, int width, int height) {
        // These two points are the wind image's corners on screen; pixel positions are
        // interpolated linearly between them on each axis.
        Point northWest = map.toScreenLocation(new LatLng(66.54, -149.19));
        Point southEast = map.toScreenLocation(new LatLng(6.01, -48.52));
        for (int p = 0; p < 2048; p++) {
            float x = (particles[p * 5] + width / 2f - northWest.x) * mWind.getWidth() / (southEast.x - northWest.x);
            float y = (height / 2f - particles[p * 5 + 1] - northWest.y) * mWind.getHeight() / (southEast.y - northWest.y);
            boolean found = false;
            // Checking a 3x3 neighbourhood, clamped to the image, tolerates a particle lying on a
            // pixel edge after rounding.
            for (int dx = -1; dx <= 1 && !found; dx++) {
                for (int dy = -1; dy <= 1 && !found; dy++) {
                    int pixel = mWind.getPixel(Math.max(0, Math.min(mWind.getWidth() - 1, (int) x + dx)),
                            Math.max(0, Math.min(mWind.getHeight() - 1, (int) y + dy)));
                    // Expected values follow from the pixel: with red 138, U = (138 - 128) * 2 *
                    // 0.189 = 3.78, and with blue 70, T = (70 - 60) * 1.5 = 15.
                    found = Math.abs((Color.red(pixel) - 128) * 2 * 0.189f - particles[p * 5 + 2]) < 0.01f
                            && Math.abs((Color.green(pixel) - 128) * 2 * 0.189f - particles[p * 5 + 3]) < 0.01f
                            && Math.abs((Color.blue(pixel) - 60) * 1.5f - particles[p * 5 + 4]) < 0.01f;
                }
            }
            assertTrue("particle " + p + " at image " + x + "," + y, found);
        }
    }

    @Test
    public void theWindLayerDrawsParticlesOfTheWindImageInsideItsBoundsAndRenewsThemWithTheViewportAndLifecycle() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", mServer.getUrl() + "/").commit();
        WSIMapRasterLayerOverlaySettings layers = mApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
        // The layer is chosen before the activity starts, so the map opens with the wind overlay
        // in place.
        layers.setCurrentMapLayer(layers.getMapLayers().get("Wind"));
        MasterActivity activity = MasterActivityTest.start();
        assertTrue(activity.getNavigator().navigateTo(DestinationEndPoint.MAP, null, Navigator.NavigationAction.CLICK_VIA_MENU));
        // Idling the main looper lets the navigation build the map screen before its views are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        WSIMapView mapView = activity.getMapView(1, false);
        WSIMap map = mapView.getWSIMap();
        GLView glView = map.getGlView();
        List<?> drawables = (List<?>) field(glView, "mDrawables");
        // The list is the GL view's live field, so it is also used to see the overlay leave at the
        // end.
        assertEquals(1, drawables.size());
        WSIWindParticlesMapOverlayImpl overlay = (WSIWindParticlesMapOverlayImpl) drawables.get(0);
        int width = glView.getWidth();
        int height = glView.getHeight();
        assertTrue(width > 0 && height > 0);

        // the map over the middle of the wind's bounds: the image covers the whole view
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -100), 5), 1, null);
        // The whole view is the allowed area here, since the image covers it all.
        float[] particles = particles(overlay, new RectF(0, 0, width, height), width, height);
        assertWindOf(particles, map.getProjection(), width, height);

        // over its south-west corner, the particles keep to the part of the view the image covers
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(6.01, -149.19), 5), 1, null);
        Point corner = map.getProjection().toScreenLocation(new LatLng(6.01, -149.19));
        // East is right and north is up, so the image covers the view from the corner's x to the
        // right edge, and from the top down to the corner's y.
        particles = particles(overlay, new RectF(corner.x, 0, width, corner.y), width, height);
        assertWindOf(particles, map.getProjection(), width, height);

        // each frame drawn moves each particle along its wind
        glView.onSurfaceCreated(null, null);
        glView.onSurfaceChanged(null, width, height);
        glView.onDrawFrame(null);
        FloatBuffer data = (FloatBuffer) field(overlay, "mParticlesDataBuffer");
        int moved = 0;
        for (int p = 0; p < 2048; p++) {
            // After one frame, a particle's x should grow by 0.42 times its U; for example, U 3.78
            // moves it by about 1.59.
            if (Math.abs(data.get(p * 20) - particles[p * 5] - particles[p * 5 + 2] * 0.42f) < 0.01f
                    && Math.abs(data.get(p * 20 + 1) - particles[p * 5 + 1] - particles[p * 5 + 3] * 0.42f) < 0.01f) {
                moved++;
            }
        }
        // At least 1901 of the 2048 must match, so up to 147 may differ.
        assertTrue(moved + " moved", moved > 1900);

        // paused, the map drops the particles; resumed, it places them again
        final List<?> active = (List<?>) field(overlay, "mActiveParticles");
        mapView.onPause();
        // Pausing empties the particle list, and await polls until it is empty.
        await(() -> active.isEmpty());
        mapView.onResume();
        // After resume, the particles must again fill the same corner area.
        particles(overlay, new RectF(corner.x, 0, width, corner.y), width, height);

        // another layer ends the overlay
        layers.setCurrentMapLayer(layers.getMapLayers().get("Radar"));
        // The layer change removes the overlay from the GL view's drawables.
        assertTrue(drawables.isEmpty());
    }
}
