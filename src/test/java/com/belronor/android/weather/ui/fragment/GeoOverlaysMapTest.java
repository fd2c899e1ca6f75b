/*
 * Robolectric tests of the map screen's geo-overlay callouts. Every overlay is switched on before
 * each test; each test then opens the map, taps known coordinates until a callout view appears,
 * and checks the text it shows. tapUntilShown drives every tap: on each polling pass it moves the
 * camera to the point and sends a tap at the point's screen position, so a callout whose feed is
 * still loading is simply tried again. A unit change made mid-test shows in the next callout that
 * is opened. The last test starts with a failing services URL, so the retry dialog path runs
 * before any callout is checked.
 */
package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ScreenTest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoOverlaysMapTest extends ScreenTest {

    @Before
    public void showEveryOverlay() {
        WSIMapGeoDataOverlaySettings geo = mApp.getSettingsManager().getSettings(WSIMapGeoDataOverlaySettings.class);
        // Enabling every identifier lets any overlay type the tests tap produce a callout.
        for (String id : geo.getGeoOverlays().getAllGeoOverlayIdentifiers()) {
            geo.setGeoOverlayEnabled(geo.getGeoOverlays().getGeoOverlay(id), true, null);
        }
    }

    private void openMap() {
        // navigateTo reports whether the navigation was accepted. idle() then lets the map
        // fragment settle before the tests look up its view.
        assertTrue(mActivity.getNavigator().navigateTo(DestinationEndPoint.MAP, null, Navigator.NavigationAction.CLICK_VIA_MENU));
        idle();
    }

    private WSIMapView mapView() throws Exception {
        return mActivity.getMapView(1, false);
    }

    /**
     * Taps the map at a point (centred at zoom 8) until the view with that id shows.
     */
    private <T extends View> T tapUntilShown(double latitude, double longitude, int id) throws Exception {
        WSIMap map = mapView().getWSIMap();
        LatLng point = new LatLng(latitude, longitude);
        // The lambda is polled until it returns true. While the target view is absent, each pass
        // recentres the map and taps again, so a tap sent before the overlay data arrived is
        // repeated.
        await(() -> {
            if (mActivity.findViewById(id) == null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 8), 1, null);
                // The projection is read after the camera move, so the tap lands on the point at
                // the new zoom.
                Point screen = map.getProjection().toScreenLocation(point);
                try {
                    // The event is a bare ACTION_UP with down and event times of 0 and no meta
                    // state, sent to the map view's first child at the projected pixel.
                    mapView().getChildAt(0).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, screen.x, screen.y, 0));
                } catch (Exception e) {
                    // mapView() declares Exception, which the lambda cannot throw, so the error is
                    // wrapped and the test fails with its cause.
                    throw new AssertionError(e);
                }
            }
            return mActivity.findViewById(id) != null;
        });
        // The cast is unchecked, so T comes from the caller's target type; a wrong type fails with
        // ClassCastException at the call site.
        return (T) mActivity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnItemShowsItsCalloutInTheUsersUnits() throws Exception {
        openMap();
        tapUntilShown(25.9, -89.67, R.id.buoy_geo_callout_name);
        assertEquals("Station 42001", text(R.id.buoy_geo_callout_name));
        String first = text(R.id.buoy_geo_callout_first_column);
        // The column text is passed as the message, so a failed check prints what the callout
        // actually showed.
        assertTrue(first, first.contains("Air temp: 77°F") && first.contains("Dew point: 68°F") && first.contains("Visibility: N/A"));
        String second = text(R.id.buoy_geo_callout_second_column);
        assertTrue(second, second.contains("Wind: 11 mph") && second.contains("Pressure: 29.97 inHg")
                && second.contains("Lat/Long: 25.90N 89.67W"));

        // Tapping a coastal point replaces the buoy callout; the assertNull below checks that the
        // old view is gone.
        tapUntilShown(29.5, -94.5, R.id.geo_callout_costal_desc);
        assertEquals("Southeast winds 10 to 15 knots. Seas 2 to 3 feet.", text(R.id.geo_callout_costal_desc));
        assertNull(mActivity.findViewById(R.id.buoy_geo_callout_name));

        // The title's grandparent is taken as the list that holds one row per watch or warning at
        // that point.
        ListView warnings = (ListView) tapUntilShown(35.5, -97.5, R.id.geo_callout_ww_title).getParent().getParent();
        assertEquals(2, warnings.getAdapter().getCount());
        assertEquals("Tornado Warning", ((TextView) warnings.getChildAt(0).findViewById(R.id.geo_callout_ww_title)).getText());
        assertEquals("Watch Severe Thunderstorm", ((TextView) warnings.getChildAt(1).findViewById(R.id.geo_callout_ww_title)).getText());

        // Temperatures switch to Celsius from here on. The pressure centre still reads inHg, and
        // the buoy re-tapped at the end shows dew point 68°F as 20°C, since (68 − 32) × 5 / 9 =
        // 20.
        mApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class).setCurrentTemperatureUnits(TemperatureUnit.C);
        tapUntilShown(45, -110, R.id.geo_callout_pressure_center_list_item_image_text);
        assertEquals("H", text(R.id.geo_callout_pressure_center_list_item_image_text));
        assertEquals("30.42 inHg", text(R.id.geo_callout_pressure_center_list_item_text));

        tapUntilShown(22, -65, R.id.geo_callout_tropical_model_track_list_item_value_name);
        assertEquals("Alpha", text(R.id.geo_callout_tropical_model_track_list_item_value_name));
        assertEquals("01", text(R.id.geo_callout_tropical_model_track_list_item_value_number));
        assertEquals("FORECAST", text(R.id.geo_callout_tropical_model_track_list_item_value_type));

        tapUntilShown(25.9, -89.67, R.id.buoy_geo_callout_name);
        assertTrue(text(R.id.buoy_geo_callout_first_column).contains("Dew point: 20°C"));
    }

    @Test
    public void stormCellCalloutShowsItsDetailsOrSaysItHasNone() throws Exception {
        openMap();
        tapUntilShown(33, -99, R.id.geo_callout_ewsd_storm_cell_content_legend_title);
        assertEquals("Tornadic signature", text(R.id.geo_callout_ewsd_storm_cell_content_legend_title));
        assertEquals("E 27 mph", text(R.id.geo_callout_ewsd_storm_cell_content_legend_movement_value));
        ViewPager pages = (ViewPager) mActivity.findViewById(R.id.geo_callout_content_view_pager);
        // The strong tornadic cell carries four detail pages, and its seek bar starts at progress
        // 8.
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(8, ((SeekBar) pages.findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_seek_bar)).getProgress());

        // The callout is dismissed first because tapUntilShown returns at once when a view with
        // the target id already exists. Without this, the next call would return the old cell's
        // legend.
        mapView().getWSIMap().dismissMapGeoCallout(false);
        assertNull(mActivity.findViewById(R.id.geo_callout_content_view_pager));
        tapUntilShown(31, -101, R.id.geo_callout_ewsd_storm_cell_content_legend_title);
        assertEquals("Strong storm", text(R.id.geo_callout_ewsd_storm_cell_content_legend_title));
        pages = (ViewPager) mActivity.findViewById(R.id.geo_callout_content_view_pager);
        assertEquals(1, pages.getAdapter().getCount());
        // A cell without details gets one page, and that page is a plain TextView.
        assertEquals("No details for this storm", ((TextView) pages.getChildAt(0)).getText());
    }

    @Test
    public void trafficIncidentsArePagedFullSizeUntilTheCountdownEndsAndListedWithoutADelegate() throws Exception {
        openMap();
        ViewPager pages = tapUntilShown(39.74, -104.99, R.id.geo_callout_content_view_pager);
        // The pager's grandparent is the callout itself, attached straight to the activity's root
        // view rather than inside the map.
        View callout = (View) pages.getParent().getParent();
        assertSame(mActivity.getRootView(), callout.getParent());
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals("Accident", text(R.id.geo_callout_pager_traffic_incident_type));
        assertEquals("Severity 3", text(R.id.geo_callout_pager_traffic_incident_severity));
        // The start time is shown relative to now, so only the suffix is checked.
        assertTrue(text(R.id.geo_callout_pager_traffic_incident_start_time).endsWith(" days ago"));
        pages.setCurrentItem(1);
        // idle() lets the pager lay out the second page before it is read as child 1.
        idle();
        assertTrue(((TextView) pages.getChildAt(1).findViewById(R.id.geo_callout_pager_traffic_incident_end_time))
                .getText().toString().startsWith("End: 03/20"));
        // Advancing the main looper clock by 17 seconds lets the callout's countdown run out, and
        // the callout detaches itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertNull(callout.getParent());
        tapUntilShown(44.98, -93.27, R.id.geo_callout_pager_traffic_incident_type);
        // This incident shows an empty start time rather than a relative one.
        assertEquals("", text(R.id.geo_callout_pager_traffic_incident_start_time));
        mapView().getWSIMap().dismissMapGeoCallout(false);

        // With the delegate cleared, the same Denver point opens a list callout with
        // geo_callout_text rows instead of full-size pages.
        mapView().setDelegate(null);
        tapUntilShown(39.74, -104.99, R.id.geo_callout_text);
        ListView incidents = (ListView) mapView().findViewById(R.id.geo_callout_content);
        assertEquals(2, incidents.getAdapter().getCount());
        assertEquals("Colfax Ave lane closed", ((TextView) incidents.getChildAt(1).findViewById(R.id.geo_callout_text)).getText());
    }

    @Test
    public void aFeedThatFailsShowsTheRetryDialogAndRetryLoadsIt() throws Exception {
        // The feed request is sent under the "/missing/" prefix, so loading fails and the dialog
        // registered as 10002 is expected.
        setServicesUrl(mServer.getUrl() + "/missing/");
        openMap();
        await(() -> mActivity.getNavigator().getDialog(10002) != null);
        AlertDialog retryDialog = (AlertDialog) mActivity.getNavigator().getDialog(10002).getDialog();
        assertTrue(retryDialog.isShowing());
        // The good URL is restored before Retry is clicked, so the reload the button starts can
        // succeed.
        setServicesUrl(mServer.getUrl() + "/");
        retryDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The warning callout can only appear once the feed has loaded, which proves that the
        // retry fetched it; the dialog must then be gone.
        tapUntilShown(35.5, -97.5, R.id.geo_callout_ww_title);
        assertNull(mActivity.getNavigator().getDialog(10002));
    }
}
