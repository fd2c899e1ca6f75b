/*
 * Robolectric tests that drive the weather map, the map-layer picker and the headline map through
 * the helpers inherited from ScreenTest, then check the app's stored settings. Time is moved
 * forward by idling the main looper's shadow for fixed spans, so playback progress can be asserted
 * in exact steps. Several tests read WSIMapRasterLayerOverlaySettings and
 * WSIMapGeoDataOverlaySettings from the application's settings manager to show that a UI action
 * was stored. One test starts a new activity to show that a stored choice is still there. Dialogs
 * are looked up on the navigator by numeric id and answered through their positive button.
 */
package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ZoomControls;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivityTest;
import com.belronor.android.weather.ui.ScreenTest;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MapScreensTest extends ScreenTest {

    @Test
    public void weatherMapPlaysTheLayersFramesAndItsControlsActOnIt() throws Exception {
        open(DestinationEndPoint.MAP, null);
        final SeekBar scrub = view(R.id.map_control_bar_time_scrub);
        // await polls until the scrub bar's maximum reaches 50, so progress is not checked against
        // a bar that is not yet sized.
        await(() -> scrub.getMax() == 50);
        ToggleButton looping = view(R.id.looping_button);
        assertTrue(looping.isChecked());
        assertEquals(0, scrub.getProgress());
        // Looping is checked on opening, so playback runs by itself: each 600 ms of idle
        // main-looper time moves the scrub by 10, from 0 to 10 and then to 20 of 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(10, scrub.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(20, scrub.getProgress());
        // Once playback has started, the time label no longer holds the no-current-time text.
        assertNotEquals(mActivity.getString(R.string.no_current_time_text), ((TextView) view(R.id.current_time_lable)).getText());

        // Turning looping off puts the scrub at its end, 50.
        click(R.id.looping_button);
        assertEquals(50, scrub.getProgress());
        // setProgress alone does not reach the screen's handler, so onStopTrackingTouch is called
        // by hand as if a drag had ended. Progress 27 is pulled back to 20, and a further second
        // of idle time leaves it at 20 because looping is off.
        scrub.setProgress(27);
        shadowOf(scrub).getOnSeekBarChangeListener().onStopTrackingTouch(scrub);
        assertEquals(20, scrub.getProgress());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(20, scrub.getProgress());

        // Switching to the future mode rebuilds the timeline with a maximum of 30, restarts at 0
        // and unchecks the past toggle, so the two mode buttons act as a pair.
        click(R.id.layer_display_mode_future);
        await(() -> scrub.getMax() == 30);
        assertEquals(0, scrub.getProgress());
        assertFalse(((ToggleButton) view(R.id.layer_display_mode_past)).isChecked());

        // The ZoomControls widget is child 0 of the zoom_controls holder. Its child 1 raises the
        // camera zoom by one level, compared with a 0.001 tolerance for float error.
        float zoom = mActivity.getMapView(1, false).getWSIMap().getCameraPosition().zoom;
        ZoomControls zoomControls = (ZoomControls) ((ViewGroup) view(R.id.zoom_controls)).getChildAt(0);
        zoomControls.getChildAt(1).performClick();
        assertEquals(zoom + 1, mActivity.getMapView(1, false).getWSIMap().getCameraPosition().zoom, 0.001);
    }

    @Test
    public void failedFramesShowTheRetryDialogAndRetryReloadsThemAndTheLegendStaysAsSet() throws Exception {
        // Pointing the services URL at /missing/ brings up the dialog the navigator holds under id
        // 10001. The await also needs Robolectric to have recorded a shown dialog before the cast
        // below.
        setServicesUrl(mServer.getUrl() + "/missing/");
        open(DestinationEndPoint.MAP, null);
        await(() -> mActivity.getNavigator().getDialog(10001) != null && ShadowDialog.getLatestDialog() != null);
        AlertDialog retryDialog = (AlertDialog) mActivity.getNavigator().getDialog(10001).getDialog();
        // The URL is restored before the positive button is pressed, so the next load uses the
        // working path and the scrub reaches its usual maximum of 50.
        setServicesUrl(mServer.getUrl() + "/");
        retryDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final SeekBar scrub = view(R.id.map_control_bar_time_scrub);
        await(() -> scrub.getMax() == 50);

        ToggleButton legend = view(R.id.legend_button);
        assertTrue(legend.isChecked());
        assertEquals(View.VISIBLE, view(R.id.legend_image).getVisibility());
        // The legend toggle hides the image as INVISIBLE, not GONE.
        legend.performClick();
        assertEquals(View.INVISIBLE, view(R.id.legend_image).getVisibility());
        // A new activity is started and the map is reopened. The legend button comes back
        // unchecked, which shows that the hidden state was stored and not only held in the old
        // views.
        mActivity = MasterActivityTest.start();
        open(DestinationEndPoint.MAP, null);
        assertFalse(((ToggleButton) view(R.id.legend_button)).isChecked());
    }

    @Test
    public void mapOpensWithTheLegendOfItsLayerAndLegendShowsAndHidesIt() {
        open(DestinationEndPoint.MAP, null);
        ImageView legendImage = view(R.id.legend_image);
        // The map opens on the Radar layer, so the legend image comes from the legend_radar
        // drawable; getCreatedFromResId on its shadow names the resource it was built from.
        assertEquals(R.drawable.legend_radar, shadowOf(legendImage.getDrawable()).getCreatedFromResId());
        assertTrue(((ToggleButton) view(R.id.legend_button)).isChecked());
        click(R.id.legend_button);
        assertEquals(View.INVISIBLE, legendImage.getVisibility());
        click(R.id.legend_button);
        assertEquals(View.VISIBLE, legendImage.getVisibility());
    }

    @Test
    public void pickingALayerMakesItCurrentAndWarnsOncePerWarning() {
        // The settings object is fetched once and read after each click, so picks made through the
        // grid must show on it.
        WSIMapRasterLayerOverlaySettings layers = mApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
        open(DestinationEndPoint.SETTINGS_MAP_LAYERS, null);
        GridView grid = view(R.id.fragment_map_layers_settings_raster_layers_container);
        assertEquals(5, grid.getAdapter().getCount());
        assertEquals("Radar", layers.getCurrentMapLayer().getName());

        // Position 2 of the five layers is Temperature. Picking it makes it current and opens the
        // dialog under id 10017. Ticking that dialog's checked text view before confirming stops
        // the dialog from coming back.
        grid.performItemClick(null, 2, 0);
        idle();
        assertEquals("Temperature", layers.getCurrentMapLayer().getName());
        assertTrue(mActivity.getNavigator().getDialog(10017).asWarningDialogFragment().getCheckedTextView().performClick());
        ((AlertDialog) mActivity.getNavigator().getDialog(10017).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // Going to position 0 and back to 2 shows no dialog, so the tick was remembered.
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 0);
        idle();
        assertNull(mActivity.getNavigator().getDialog(10017));
        // Picking position 4 leaves Temperature as the current layer.
        grid.performItemClick(null, 4, 0);
        idle();
        assertEquals("Temperature", layers.getCurrentMapLayer().getName());
    }

    @Test
    public void sharingTheMapHandsItsSnapshotToTheShareIntent() throws Exception {
        open(DestinationEndPoint.MAP, null);
        click(R.id.looping_button);
        click(R.id.share_button);
        // The share starts its activity later on, so the test waits until one is queued. It then
        // takes the chooser and unwraps the ACTION_SEND intent carried in EXTRA_INTENT.
        await(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The snapshot is passed as a file URI in EXTRA_STREAM; a non-empty file shows the image
        // was written before the intent went out.
        assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        assertEquals("Shared from the Weather app", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(mActivity.getNavigator().getDialog(10035));
    }

    @Test
    public void headlineMapShowsItsLayersInModeThreeAndRestoresModeOne() {
        WSIAppSettingsManager settings = mApp.getSettingsManager();
        // The headline map takes its layers from two string-list arguments: one raster layer name
        // and one geo overlay name.
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("headline_item_raster_overlays", new ArrayList<String>(Arrays.asList("Satellite")));
        arguments.putStringArrayList("headline_item_geo_overlays", new ArrayList<String>(Arrays.asList("Lightning")));
        open(DestinationEndPoint.HEADLINE_MAP, arguments);

        // While the headline map is open, the manager answers with the headline settings:
        // Satellite as raster layer, Lightning enabled with category "all", and WatchesWarnings
        // off.
        assertEquals("Satellite", settings.getSettings(WSIMapRasterLayerOverlaySettings.class).getCurrentMapLayer().getName());
        WSIMapGeoDataOverlaySettings geo = settings.getSettings(WSIMapGeoDataOverlaySettings.class);
        assertEquals("all", geo.getEnabledGeoOverlayCategory(geo.getGeoOverlays().getGeoOverlay("Lightning")));
        assertNull(geo.getEnabledGeoOverlayCategory(geo.getGeoOverlays().getGeoOverlay("WatchesWarnings")));
        assertNotNull(view(R.id.map_view_holder));

        // Popping the back stack returns to the normal mode, which still holds Radar and
        // WatchesWarnings. The MODE_HEADLINES settings keep Satellite, so the two modes are stored
        // apart.
        assertTrue(mActivity.getNavigator().popBackStack());
        idle();
        assertEquals("Radar", settings.getSettings(WSIMapRasterLayerOverlaySettings.class).getCurrentMapLayer().getName());
        WSIMapGeoDataOverlaySettings mapGeo = settings.getSettings(WSIMapGeoDataOverlaySettings.class);
        assertEquals("all", mapGeo.getEnabledGeoOverlayCategory(mapGeo.getGeoOverlays().getGeoOverlay("WatchesWarnings")));
        assertEquals("Satellite", settings.getSettings(WSIMapRasterLayerOverlaySettings.class, WSIAppSettingsMode.MODE_HEADLINES)
                .getCurrentMapLayer().getName());
    }

    @Test
    @Config(qualifiers = "land")
    public void headlineMapOpenedInLandscapeShowsItsBarAboveTheMapOnceTurnedToPortrait() {
        // Opened under the land qualifier, the top bar is GONE.
        open(DestinationEndPoint.HEADLINE_MAP, null);
        View bar = view(R.id.fragment_headline_map_top_bar);
        assertEquals(View.GONE, bar.getVisibility());
        // After the qualifier switches to portrait and onConfigurationChanged is called by hand,
        // the bar is shown and laid out. The controls holder then gets a top margin equal to the
        // bar's height, so the bar sits above the controls.
        RuntimeEnvironment.setQualifiers("+port");
        mActivity.onConfigurationChanged(mActivity.getResources().getConfiguration());
        idle();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(bar.getHeight() > 0);
        assertEquals(bar.getHeight(), ((ViewGroup.MarginLayoutParams) view(R.id.fragment_map_controls_holder).getLayoutParams()).topMargin);
    }

    @Test
    public void aLayerIdSavedByAnEarlierVersionIsReadBackAsItsNewId() {
        // commit writes synchronously, so the stored id is in place before a new
        // WSIAppSettingsManager reads the mode-1 file. The stored value TemperatureConus must come
        // back as the layer named Temperature.
        mApp.getSharedPreferences("wsi_settings_mode_1_v0", 0).edit().putString("raster_layer_current", "TemperatureConus").commit();
        assertEquals("Temperature", new WSIAppSettingsManager(mApp).getSettings(WSIMapRasterLayerOverlaySettings.class)
                .getCurrentMapLayer().getName());
    }
}
