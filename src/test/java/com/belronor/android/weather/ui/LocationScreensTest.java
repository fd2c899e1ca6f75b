package com.belronor.android.weather.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocationScreensTest extends ScreenTest {
    /**
     * Initialized after ScreenTest's fields, so mApp is already set. The tests read and change
     * these settings directly.
     */
    private final WSIAppLocationsSettings mLocations = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

    private DestinationEndPoint current() {
        return mActivity.getNavigator().getCurrentDestination();
    }

    /**
     * performItemClick with no view and id 0 runs the list's item-click listener for that adapter
     * position.
     */
    private void tapRow(int position) {
        ListView list = view(R.id.locations_list);
        list.performItemClick(null, position, 0);
        idle();
    }

    /**
     * The first-use rows react to a tap on their description view, not on the row itself.
     * getChildAt counts only the rows currently laid out.
     */
    private void tapFueRow(int position) {
        ViewGroup list = view(R.id.locations_list);
        list.getChildAt(position).findViewById(R.id.location_item_desc).performClick();
        idle();
    }

    /**
     * Finds the dialog the navigator holds under that id and clicks one of its AlertDialog
     * buttons, such as BUTTON_POSITIVE.
     */
    private void clickDialogButton(int dialogId, int button) {
        ((AlertDialog) mActivity.getNavigator().getDialog(dialogId).getDialog()).getButton(button).performClick();
        idle();
    }

    /** Searches the text with the search button and waits for the answer; the names listed. */
    private List<String> search(String text) throws Exception {
        ListView results = view(R.id.new_location_list);
        ((EditText) view(R.id.location_search_box)).setText(text);
        view(R.id.location_search_button).performClick();
        // The search counts as finished once the navigator no longer holds dialog 10006. await
        // fails the test after about five seconds.
        await(() -> mActivity.getNavigator().getDialog(10006) == null);
        List<String> names = new ArrayList<String>();
        // The names are the adapter items' toString values, in list order.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            names.add(results.getAdapter().getItem(i).toString());
        }
        return names;
    }

    private void tapResult(int position) {
        ListView results = view(R.id.new_location_list);
        results.performItemClick(null, position, 0);
        idle();
    }

    /** Drags the pin shown on the shared map as a user would. */
    private boolean dragPin(LatLng from, LatLng to) throws Exception {
        // Returns true for the first MapView child whose map accepts the drag from the given
        // point, and false if none does.
        ViewGroup mapView = mActivity.getMapView(2, false);
        for (int i = 0; i < mapView.getChildCount(); i++) {
            if (mapView.getChildAt(i) instanceof MapView && ((MapView) mapView.getChildAt(i)).getMap().dragMarker(from, to)) {
                idle();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first stationary location with exactly that short description, or null.
     */
    private WSILocation saved(String shortDescription) {
        for (WSILocation location : mLocations.getStationaryLocations()) {
            if (location.getShortDescription().equals(shortDescription)) {
                return location;
            }
        }
        return null;
    }

    @Test
    public void searchingListsTheMatchingPlacesAndTappingOneOpensTheNicknameScreen() throws Exception {
        open(DestinationEndPoint.LOCATIONS, null);
        click(R.id.locations_add);
        assertEquals(DestinationEndPoint.LOCATION_SEARCH, current());
        assertEquals(java.util.Arrays.asList("Springfield, MA, US", "Springfield, IL, US", "Springfield, MO, US"),
                search("Spring"));
        // Index 1 must pick the second result, so the nickname screen shows "Springfield, IL, US"
        // under the add title.
        tapResult(1);
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, current());
        assertEquals("Springfield, IL, US", ((TextView) view(R.id.location_nickname_city)).getText().toString());
        assertEquals(mApp.getString(R.string.locations_add_title), ((TextView) view(R.id.locations_title)).getText());
    }

    @Test
    public void aFailedSearchEmptiesTheListAndLogsItsErrorAndAnEmptyFieldSearchesNothing() throws Exception {
        open(DestinationEndPoint.LOCATION_SEARCH, null);
        assertEquals(4, search("New").size());
        // Points the services at a path the server does not answer, so the next search fails. The
        // list empties and exactly one error naming ConnectionException is logged.
        setServicesUrl(mServer.getUrl() + "/missing/");
        assertTrue(search("Lon").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("LocationSearchFragment").size());
        assertTrue(ShadowLog.getLogsForTag("LocationSearchFragment").get(0).msg.contains("ConnectionException"));
        ((EditText) view(R.id.location_search_box)).setText("");
        // About 200 ms of sleeping and idling after the field is cleared. Afterwards the list is
        // still empty, the log count is still one and the screen is unchanged.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(0, ((ListView) view(R.id.new_location_list)).getAdapter().getCount());
        assertEquals(1, ShadowLog.getLogsForTag("LocationSearchFragment").size());
        assertEquals(DestinationEndPoint.LOCATION_SEARCH, current());
    }

    @Test
    public void aPinDraggedAndNamedIsSavedAsCurrentAndReturnedToTheScreensBelow() throws Exception {
        open(DestinationEndPoint.LOCATIONS, null);
        click(R.id.locations_add);
        search("Cam");
        tapResult(0);
        // The pin starts on the first "Cam" result and is dropped elsewhere. The reverse lookup
        // then renames the city, which await waits for.
        assertTrue(dragPin(new LatLng(42.3736, -71.1097), new LatLng(42.25, -71.75)));
        idle();
        final TextView city = view(R.id.location_nickname_city);
        await(() -> city.getText().toString().equals("Worcester, MA, US"));

        EditText nickname = view(R.id.location_nickname_edit_field);
        nickname.setText("boston");
        // With the nickname "boston" the nickname screen stays open and shows dialog 10037.
        // Confirming that dialog still saves nothing under that name.
        click(R.id.location_nickname_view_done);
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, current());
        clickDialogButton(10037, AlertDialog.BUTTON_POSITIVE);
        assertNull(saved("boston"));

        nickname.setText("Work");
        click(R.id.location_nickname_view_done);
        // Saving "Work" stores the dragged point and the looked-up city, and makes the place
        // current and pinpointed. It also pops back to PRIVACY_POLICY, the screen the app started
        // on, with RESULT_OK in that screen's arguments.
        WSILocation work = saved("Work");
        assertEquals(new LatLng(42.25, -71.75), work.getGeoPoint());
        assertEquals("Worcester, MA, US", work.getLongDescription(false));
        assertEquals(work, mLocations.getCurrentLocation());
        assertTrue(LocationUtils.isLocationPinpointed(mApp, work));
        assertEquals(DestinationEndPoint.PRIVACY_POLICY, current());
        assertEquals(android.app.Activity.RESULT_OK,
                mActivity.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY").getArguments().getInt("screen_result"));
    }

    @Test
    public void aPinDroppedWhereTheLookupFailsKeepsThePlaceItHad() throws Exception {
        open(DestinationEndPoint.LOCATION_SEARCH, null);
        search("Cam");
        tapResult(0);
        // The URL is switched after the result is chosen, so only the reverse lookup that follows
        // the drag fails.
        setServicesUrl(mServer.getUrl() + "/missing/");
        LatLng cambridge = new LatLng(42.3736, -71.1097);
        assertTrue(dragPin(cambridge, new LatLng(42.25, -71.75)));
        // The progress view is the second child of the content root. It must show during the
        // lookup and be gone once the lookup fails.
        final View progress = ((ViewGroup) view(android.R.id.content)).getChildAt(1);
        assertEquals(View.VISIBLE, progress.getVisibility());
        await(() -> progress.getVisibility() == View.GONE);
        assertEquals("Cambridge, MA, US", ((TextView) view(R.id.location_nickname_city)).getText().toString());
        // This drag starts at Cambridge and must still find the pin there, and "Uni" is saved at
        // Cambridge. So the failed lookup left both the pin and the city unchanged.
        assertTrue(dragPin(cambridge, cambridge));
        ((EditText) view(R.id.location_nickname_edit_field)).setText("Uni");
        click(R.id.location_nickname_view_done);
        assertEquals(cambridge, saved("Uni").getGeoPoint());
    }

    @Test
    public void theLocationsListChoosesTheCurrentLocationAndEditsInEditMode() {
        open(DestinationEndPoint.LOCATIONS, null);
        ListView list = view(R.id.locations_list);
        // There are two rows: row 0 chooses the GPS location and row 1 the saved Boston place.
        assertEquals(2, list.getAdapter().getCount());
        tapRow(0);
        assertTrue(mLocations.isGPSLocationSetAsCurrent());
        assertEquals(DestinationEndPoint.PRIVACY_POLICY, current());

        open(DestinationEndPoint.LOCATIONS, null);
        tapRow(1);
        assertFalse(mLocations.isGPSLocationSetAsCurrent());
        assertEquals("Boston", mLocations.getCurrentLocation().getShortDescription());

        open(DestinationEndPoint.LOCATIONS, null);
        // In edit mode a tap opens the nickname screen for that row instead of choosing it.
        click(R.id.locations_edit);
        tapRow(1);
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, current());
        assertEquals("Boston, MA, US", ((TextView) view(R.id.location_nickname_city)).getText().toString());
    }

    @Test
    public void theAlertLocationBecomesHomeAfterAPinForAPlaceNotPinnedYet() {
        open(DestinationEndPoint.ALERT_LOCATION, null);
        // Row 0 makes GPS the home location and leaves for PRIVACY_POLICY.
        tapRow(0);
        assertTrue(mLocations.isGPSLocationSetAsHome());
        assertEquals(DestinationEndPoint.PRIVACY_POLICY, current());

        open(DestinationEndPoint.ALERT_LOCATION, null);
        // Boston is not pinpointed yet, so choosing it opens the nickname screen with dialog
        // 10040. Confirming and pressing done makes Boston home and pinpointed.
        tapRow(1);
        assertEquals(DestinationEndPoint.LOCATION_NICKNAME, current());
        clickDialogButton(10040, AlertDialog.BUTTON_POSITIVE);
        click(R.id.location_nickname_view_done);
        assertEquals(DestinationEndPoint.PRIVACY_POLICY, current());
        WSILocation boston = saved("Boston");
        assertTrue(mLocations.isHomeLocation(boston));
        assertTrue(LocationUtils.isLocationPinpointed(mApp, boston));

        // With home cleared, the now pinpointed Boston becomes home directly, without the nickname
        // screen.
        mLocations.setHomeLocation(null);
        open(DestinationEndPoint.ALERT_LOCATION, null);
        tapRow(1);
        assertEquals(DestinationEndPoint.PRIVACY_POLICY, current());
        assertTrue(mLocations.isHomeLocation(boston));
    }

    @Test
    public void firstUseCurrentLocationAsksForLocationServicesThenThePermissionThenMovesOn() {
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // Both providers are off and the permission is granted. The first tap asks through dialog
        // 10036, whose positive button opens the location source settings.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mLocations.setHomeLocation(saved("Boston"));
        mLocations.setStationaryLocationAsCurrent(saved("Boston"));
        open(DestinationEndPoint.FUE_LOCATIONS, null);
        tapFueRow(0);
        clickDialogButton(10036, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(mActivity).getNextStartedActivity().getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Now GPS is on and the permission is denied, so the tap requests it. After a denial and
        // 20 ms of looper time, dialog 10047 is shown and the flow does not move on.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        tapFueRow(0);
        ShadowActivity.PermissionsRequest request = shadowOf(mActivity).getLastRequestedPermission();
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        assertNotNull(mActivity.getNavigator().getDialog(10047));
        assertNotEquals(DestinationEndPoint.FUE_WEATHER_NOTIFICATION, current());

        // A fresh activity replaces mActivity so the helpers act on it. Granting the permission
        // there makes GPS both home and current and moves on to FUE_WEATHER_NOTIFICATION.
        mActivity = MasterActivityTest.start();
        open(DestinationEndPoint.FUE_LOCATIONS, null);
        tapFueRow(0);
        request = shadowOf(mActivity).getLastRequestedPermission();
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        idle();
        assertTrue(mLocations.isGPSLocationSetAsHome());
        assertTrue(mLocations.isGPSLocationSetAsCurrent());
        assertEquals(DestinationEndPoint.FUE_WEATHER_NOTIFICATION, current());
    }

    @Test
    public void firstUseTakesASavedPlaceOrOneAddedThroughSearchOnThroughThePin() throws Exception {
        open(DestinationEndPoint.FUE_LOCATIONS, null);
        // Row 1 is the saved Boston place. It becomes home, and the pin screen opens before the
        // flow moves on.
        tapFueRow(1);
        assertEquals(DestinationEndPoint.FUE_LOCATION_PINPOINT, current());
        assertTrue(mLocations.isHomeLocation(saved("Boston")));
        click(R.id.location_nickname_continue_button_holder);
        assertEquals(DestinationEndPoint.FUE_WEATHER_NOTIFICATION, current());

        ShadowLog.clear();
        open(DestinationEndPoint.FUE_LOCATIONS, null);
        // A place added through the first-use search is saved under its short name "Paris", as
        // home and current, once the pin screen is continued.
        click(R.id.locations_add);
        assertEquals(DestinationEndPoint.FUE_LOCATION_SEARCH, current());
        search("Paris");
        tapResult(0);
        assertEquals(DestinationEndPoint.FUE_LOCATION_PINPOINT, current());
        click(R.id.location_nickname_continue_button_holder);
        assertEquals(DestinationEndPoint.FUE_WEATHER_NOTIFICATION, current());
        WSILocation paris = saved("Paris");
        assertEquals("Paris, Ile-de-France, FR", paris.getLongDescription(false));
        assertTrue(mLocations.isHomeLocation(paris));
        assertEquals(paris, mLocations.getCurrentLocation());
    }

    @Test
    public void theNicknameScreenWithoutALocationGoesBackWithoutShowingAPin() {
        open(DestinationEndPoint.LOCATIONS, null);
        // Opened without arguments, the nickname screen goes straight back to LOCATIONS.
        open(DestinationEndPoint.LOCATION_NICKNAME, null);
        assertEquals(DestinationEndPoint.LOCATIONS, current());
    }
}
