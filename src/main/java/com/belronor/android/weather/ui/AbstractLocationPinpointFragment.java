/*
 * Shows a stored location on a map view borrowed from the hosting activity, lets the user drag a
 * pin to adjust it, and lets the user edit the location's nickname before it is saved.
 * initializeContent reads the location and flags from the fragment arguments, and onStart fills
 * the text fields, attaches the map once and queues the presentation dialog. A drag end posts
 * MSG_PINPOINT_LOCATION, which starts a task whose delegate callbacks run
 * ObtainLocationDetailsAction on the dropped coordinates and either accept the result into
 * mPinPointedLocation or move the pin back. mLastDraggedPosition and mPinPointedLocation are
 * shared between the marker callbacks, the lookup action and the saving code. Subclasses call
 * handleFragmentStateIfNeeded to save, and popInternalBackStack then returns the location in the
 * result bundle.
 */
package com.belronor.android.weather.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.PreciseLocation;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapType;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.overlay.location.model.WSIMapLocation;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ExecuteActionUtils;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAsyncTasksManager;
import com.belronor.android.weather.R;

import java.util.List;
import java.util.Set;

abstract class AbstractLocationPinpointFragment extends WSIAppFragment
                                                implements GoogleMap.OnMarkerDragListener, WSIAsyncTasksManager.WSIAsyncTaskDelegate {
    /**
     * Half-size in degrees of the box moveCameraToDefaultPosition frames around the current map
     * location; for a point at 40, -75 the box spans latitude 39.53 to 40.47 and longitude -76.08
     * to -73.92.
     */
    private static final double LATITUDE_BOUND_OFFSET = 0.47;
    private static final double LONGITUDE_BOUND_OFFSET = 1.08;

    /**
     * A camera target exactly at 0,0 is treated as a map that was never positioned, so startMap
     * does not preserve it.
     */
    private static final LatLng MAP_ZERO_POINT = new LatLng(0, 0);

    /**
     * Message codes for mUiThreadHandler, dispatched in handleMessage.
     */
    private static final int MSG_PINPOINT_LOCATION = 1001;
    private static final int MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG = 1002;

    /**
     * Token passed to both startProgress and stopProgress, so each stop call matches the progress
     * started for the lookup.
     */
    private static final Object PINPOINT_LOCATION_TASK = new Object();

    /**
     * Passed with ObtainLocationDetailsAction to executeAction in loadData, together with the
     * delay below.
     */
    private static final int OBTAIN_LOCATION_ATTEMTPS_COUNT = 5;

    private static final int OBTAIN_LOCATION_ATTEMTPS_DELAY = 200;

    /**
     * Zoom used by resolveMapCameraPosition when centering on the location.
     */
    private static final int MAP_ZOOM_STREET_LEVEL = 14;

    /**
     * Map type forced while this screen is shown; the shared map's own type is kept in
     * mMapTypeSaved and put back in stopMap.
     */
    private static final WSIMapType PINPOINT_MAP_TYPE = WSIMapType.NORMAL;

    private final ExecuteActionUtils.IActionExecutor mActionExecutor = ExecuteActionUtils.createActionExecutor();

    private ViewGroup mMapViewContainer;

    private WSIMapView mWSIMapView;

    private WSIMapViewHolder mMapViewHolder;

    /**
     * Highlighted copy of the pin, drawn with the focus-on bitmap; it stays hidden except during a
     * drag, when onMarkerDrag moves it along with the dragged marker.
     */
    private Marker mPinMarkerDragEnabled = null;

    /**
     * The pin normally shown and dragged, drawn with the focus-off bitmap; it is made
     * non-draggable at drag end and draggable again only when the lookup finishes.
     */
    private Marker mPinMarkerDragDisabled = null;

    /**
     * Location being edited; updateLocation replaces it with the pinpointed location once that is
     * saved.
     */
    protected WSILocation mLocation;

    /**
     * mStarted and mStopped are kept opposite by the start and stop helpers, so the map is
     * attached and detached only once per start/stop pair.
     */
    private boolean mStarted;

    private boolean mStopped;

    /**
     * Latest lookup task, kept so prepareFragmentForClosing can cancel it.
     */
    private WSIAsyncTasksManager.LoadDataTask mLocationPinpointingTask;

    // variables for location alias saving
    protected boolean mFragmentStatePreservingNeeded;

    /**
     * When true, popInternalBackStack writes the location into the result bundle; set from
     * mIsNewLocation when saving and cleared by both dialog actions of the duplicate-alias dialog
     * and by prepareFragmentForClosing.
     */
    protected boolean mIsNeedSaveLocation;

    /**
     * Read from the arguments and echoed back unchanged in the result bundle.
     */
    private boolean mIsNeedSetLocationAsHome;

    private boolean mIsNeedSetLocationAsCurrent;

    /**
     * Chooses the title, allows the duplicate-alias check to report a conflict, and makes saving
     * add the location to the stationary list.
     */
    private boolean mIsNewLocation;

    protected WSIAppLocationsSettings mLocationSettings;

    /**
     * Baseline against which the edited alias is compared to decide whether it changed: the
     * existing alias, or the short description when the alias is empty.
     */
    private String mInitialAliasString = null;

    /**
     * Map type of the shared map before startMap switched it to PINPOINT_MAP_TYPE.
     */
    private WSIMapType mMapTypeSaved;

    /**
     * Ensures the pin's info window opens automatically once per content initialization, not on
     * every restart.
     */
    private boolean mIsTipShown;

    // variables for saving map & tip&location state

    private Bitmap mDragInProgressBitmap;

    /**
     * Pin position before the current drag, used to move both markers back when a lookup fails or
     * finds nothing.
     */
    private LatLng mLastValidLocationPosition;

    /**
     * Coordinates of the last drop; read by the lookup action and by the task key.
     */
    private LatLng mLastDraggedPosition;

    /**
     * Lookup result for the last drop, or null when nothing was found or the screen is closing.
     */
    private PreciseLocation mPinPointedLocation;

    private TextView mStartLocationTv;

    private EditLocationFieldController mEditLocationControl;

    private View mHelpHolder;

    /**
     * Pixel sizes of the square bitmaps drawn for the two pins.
     */
    private int mLocationSearchPinPointRingFocusOffSize;

    private int mLocationSearchPinPointRingFocusOnSize;

    /**
     * Camera of the shared map before this screen moved it, restored by stopMap; onDetach clears
     * it so a later attach captures a fresh one.
     */
    private CameraPosition mPreservedCameraPosition;

    @Override
    protected int getLayout() {
        return R.layout.location_nickname_view;
    }

    @Override
    protected void initDialogBuilders() {
        // Registers the common dialogs, then this screen's own two: 10037 for a duplicate alias
        // and 10040 for the pinpoint explanation; the ids must match the showDialog calls below.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());

        mComponentsProvider.getNavigator().addDialogBuilder(createLocationAliasDuplicationDialogBuilder(),
                10037, getScreenId());
        mComponentsProvider.getNavigator().addDialogBuilder(createLocationPinpointPresentationDialogBuilder(),
                10040, getScreenId());
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        super.initializeContent(inflater, content);

        mLocationSettings = (mWsiApp.getSettingsManager()).getSettings(WSIAppLocationsSettings.class);
        mMapViewContainer = (ViewGroup) content.findViewById(R.id.location_nickname_map_holder);
        mStartLocationTv = (TextView) Ui.viewById(content, R.id.location_nickname_city);
        mEditLocationControl = new EditLocationFieldController(content.findViewById(R.id.location_nickname_holder));
        mHelpHolder = Ui.viewById(content, R.id.location_nickname_help);
        final View closeHelpBtn = Ui.viewById(content, R.id.location_nickname_close_help);
        // The close button only hides the help panel; nothing else shows it again.
        closeHelpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mHelpHolder.setVisibility(View.GONE);

            }
        });

        // Without arguments the screen is popped and mLocation stays null, which onStart checks
        // before touching the map.
        if (getArguments() == null) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }

        // Argument keys match the ones written back in popInternalBackStack, so the same bundle
        // layout flows both ways.
        mLocation = getArguments().getParcelable("location_key");
        mIsNewLocation = getArguments().getBoolean("new_location_key", false);
        mIsNeedSetLocationAsHome = getArguments().getBoolean("location_set_as_home_key", false);
        mIsNeedSetLocationAsCurrent = getArguments().getBoolean("location_set_as_current_key", false);

        final TextView title = (TextView) Ui.viewById(content, R.id.locations_title);
        // The title is set before the null-location check, so it is filled even when the screen is
        // about to be popped.
        title.setText(mIsNewLocation ? R.string.locations_add_title : R.string.location_presentation_title);

        if (mLocation == null) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }
        final Resources resources = getResources();
        // Both ring sizes are read once here and used to size the pin bitmaps in startMap.
        mLocationSearchPinPointRingFocusOffSize = resources
                .getDimensionPixelSize(R.dimen.location_search_pin_point_ring_focus_off_size);
        mLocationSearchPinPointRingFocusOnSize = resources
                .getDimensionPixelSize(R.dimen.location_search_pin_point_ring_focus_on_size);
        mIsTipShown = false;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (mLocation != null) {
            // With an empty alias the field starts empty but the baseline is the short
            // description; for example, with short description "Springfield", saving with the
            // field still empty compares "" to "Springfield" and counts as a change.
            if (TextUtils.isEmpty(mLocation.getLocationId().getAlias())) {
                mInitialAliasString = mLocation.getShortDescription();
                mEditLocationControl.setText("");
            } else {
                mInitialAliasString = mLocation.getLocationId().getAlias();
                mEditLocationControl.setText(mInitialAliasString);
            }
            mStartLocationTv.setText(mLocation.getLongDescription(false));
        } else {
            // initializeContent popped this screen: there is no location to show.
            return;
        }

        // The map is attached only after the text fields are filled, and only once until the next
        // stop.
        startFragmentIfNecessary();

        // The dialog is posted rather than shown directly; any earlier pending post is removed
        // first, so repeated starts queue at most one.
        sendMessageShowLocationPinpointPresentationDialog();
    }

    @Override
    public void onStop() {
        // The map is detached before the superclass stops.
        stopFragmentIfNecessary();
        super.onStop();
    }

    @Override
    public void onDetach() {
        mPreservedCameraPosition = null;
        super.onDetach();
    }

    @Override
    public boolean hasInternalBackStack() {
        return true;
    }

    @Override
    public boolean popInternalBackStack(final Bundle result) {
        // The result is written only when saving was requested and a bundle was supplied;
        // screen_result 1002 marks that a location is being returned.
        if (mIsNeedSaveLocation && result != null) {
            result.putInt("screen_result", 1002);
            result.putBoolean("location_set_as_home_key", mIsNeedSetLocationAsHome);
            result.putBoolean("location_set_as_current_key", mIsNeedSetLocationAsCurrent);
            result.putParcelable("location_key", mLocation);
        }

        // Closing cleanup runs on every back press, whether or not a result was written; the
        // method then returns false.
        prepareFragmentForClosing();

        return false;
    }

    @Override
    public void onMarkerDrag(final Marker marker) {
        // Keeps the hidden highlighted pin under the finger while the visible pin is dragged.
        mPinMarkerDragEnabled.setPosition(marker.getPosition());
    }

    @Override
    public void onMarkerDragEnd(final Marker marker) {
        // Swaps back to the normal pin and blocks further drags until the lookup for this drop
        // finishes in onLoadSucceed or onLoadFailed.
        mPinMarkerDragDisabled.setVisible(true);
        mPinMarkerDragEnabled.setVisible(false);
        mPinMarkerDragDisabled.setDraggable(false);

        // Dropping any pending lookup message means only the latest drop is looked up.
        mUiThreadHandler.removeMessages(MSG_PINPOINT_LOCATION);
        mUiThreadHandler.sendMessage(Message.obtain(mUiThreadHandler, MSG_PINPOINT_LOCATION, marker.getPosition()));
    }

    @Override
    public void onMarkerDragStart(final Marker marker) {
        // Remembers where the pin was before the drag so a failed lookup can put it back.
        mLastValidLocationPosition = mPinMarkerDragDisabled.getPosition();
        mPinMarkerDragDisabled.setVisible(false);
        mPinMarkerDragEnabled.setVisible(true);
        // The keyboard is hidden so it does not cover the map while dragging.
        UIUtils.hideSoftKeyboard(mFragmentView);
    }

    // wsi async tasks manager related methods
    @Override
    public void onPreLoad() {
        mComponentsProvider.getProgressIndicatorController().startProgress(PINPOINT_LOCATION_TASK);
    }

    @Override
    public String getAssociatedAsyncTaskKey() {
        // The key includes the dropped position, so each drop gets its own task key.
        return "WSI_find_pinpoint_location_task_" + mLastDraggedPosition;
    }

    @Override
    public void loadData() throws Throwable {
        try {
            // The lookup action fills mPinPointedLocation; any error is logged in debug builds and
            // rethrown.
            mActionExecutor.executeAction(new ObtainLocationDetailsAction(), OBTAIN_LOCATION_ATTEMTPS_COUNT,
                    OBTAIN_LOCATION_ATTEMTPS_DELAY);
        } catch (final Throwable thr) {
            if (MapConfigInfo.DEBUG) {
                Log.e(mTag, "loadData :: failed to obtain location details", thr);
            }
            throw thr;
        }
    }

    @Override
    public PreciseLocation getLoadedData() {
        return mPinPointedLocation;
    }

    @Override
    public void onObtainLoadedData(final Object data) {
        // A null result means the coordinates matched no location; onLoadSucceed then restores the
        // pin.
        mPinPointedLocation = (PreciseLocation) data;
        if (mPinPointedLocation != null) {
            // When the field still shows the baseline, the baseline moves to the new place's short
            // description; for example, a field showing alias "Home" then no longer matches the
            // baseline, so saving counts as a change and "Home" is applied to the new place.
            if (mEditLocationControl.getText().equals(mInitialAliasString)) {
                mInitialAliasString = mPinPointedLocation.getShortDescription();
            }
            mStartLocationTv.setText(mPinPointedLocation.getLongDescription(false));

            // Debug builds append the address, id and a default-location mark to the description.
            if (AppConfigInfo.DEBUG) {
                mStartLocationTv.setText(new StringBuilder().append(mStartLocationTv.getText().toString())
                        .append(
                                TextUtils.isEmpty(mPinPointedLocation.getAddress()) ? ""
                                        : "\n" + mPinPointedLocation.getAddress())
                        .append(
                                TextUtils.isEmpty(mPinPointedLocation.getLocationId().getId()) ? "" : " ("
                                        + mPinPointedLocation.getLocationId().getId() + ") ")
                        .append(mPinPointedLocation.isDefaultLocation() ? "[Def]" : "").toString());
            }
        }
    }

    @Override
    public void onLoadSucceed() {
        // A lookup that finds nothing is handled like a failure and the pin goes back; a match
        // makes the dropped position the new valid one.
        if (mPinPointedLocation == null) {
            restoreUIAccordingToLastValidLocation();
        } else {
            mLastValidLocationPosition = null;
        }

        // Dragging is re-enabled and progress stopped on both success and failure paths.
        mPinMarkerDragDisabled.setDraggable(true);
        mComponentsProvider.getProgressIndicatorController().stopProgress(PINPOINT_LOCATION_TASK);
    }

    @Override
    public void onLoadFailed() {
        // Unlike onLoadSucceed, the last valid position is cleared even though the pin is restored
        // to it.
        restoreUIAccordingToLastValidLocation();
        mLastValidLocationPosition = null;

        mPinMarkerDragDisabled.setDraggable(true);
        mComponentsProvider.getProgressIndicatorController().stopProgress(PINPOINT_LOCATION_TASK);
    }

    @Override
    public boolean handleMessage(final Message msg) {
        boolean isHandled = true;

        switch (msg.what) {
        case MSG_PINPOINT_LOCATION:
            // The message carries the drop position set in onMarkerDragEnd.
            mLastDraggedPosition = (LatLng) msg.obj;
            findLocationAsync();
            break;
        case MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG:
            // Shown only when the condition still holds at the time the posted message is handled.
            if (isNeedShowPinpointPresentationDialog()) {
                showPinpointLocationPresentationDialog();
            }
            break;
        default:
            if (AppConfigInfo.DEBUG) {
                Log.w(mTag, "handleMessage :: unknown msg; msg = " + msg.what);
            }
            // Unknown codes return false so other handlers can process them.
            isHandled = false;
            break;
        }

        return isHandled;
    }

    private void startFragmentIfNecessary() {
        if (!mStarted) {
            doStartFragment();

            mStarted = true;
            mStopped = false;
        }
    }

    private void stopFragmentIfNecessary() {
        if (!mStopped) {
            doStopFragment();

            mStopped = true;
            mStarted = false;
        }
    }

    private void doStartFragment() {

        // The map is skipped when navigation has already moved to another screen that shows its
        // own map, because the map view is shared.
        boolean isMapRequired = true;
        final Set<DestinationEndPoint> mapDestinations = mWsiApp.getSettingsManager()
                .getSettings(WSIAppUiSettings.class).getUITheme().getDestinationsWithMap();
        final DestinationEndPoint curDestination = mComponentsProvider.getNavigator().getCurrentDestination();
        if (curDestination != getScreenId() && mapDestinations.contains(curDestination)) {
            // do not show map
            isMapRequired = false;
        }

        if (isMapRequired) {
            mFragmentView.setVisibility(View.VISIBLE);

            // The hosting context must implement WSIMapViewHolder; otherwise this cast throws.
            mMapViewHolder = (WSIMapViewHolder) getContext();
            try {
                mWSIMapView = mMapViewHolder.getMapView(WSIAppSettingsMode.MODE_TRAFFIC, false);
            } catch (final GooglePlayServicesNotAvailableException gpsnae) {
                if (MapConfigInfo.DEBUG) {
                    Log.e(mTag, "initMap :: Google Play Services error", gpsnae);
                }

                // show google maps error dialog
                mMapViewHolder.handleGooglePlayServicesError(gpsnae.errorCode);

                // After a Play Services error the map view stays null, so startMap and stopMap do
                // nothing.
                mWSIMapView = null;
            }
            if (mWSIMapView != null) {
                // The shared map view may still belong to another screen's container; an Android
                // view cannot be added to a second parent, so it is removed first.
                final ViewGroup parentView = (ViewGroup) mWSIMapView.getParent();
                if (parentView != null) {
                    parentView.removeView(mWSIMapView);
                }
                startMap();
            }
        }
    }

    private void doStopFragment() {
        if (mWSIMapView != null) {
            stopMap();
        }
        mMapViewHolder = null;
    }

    private void startMap() {
        if (mWSIMapView != null) {
            // The borrowed view is disabled, then attached and given start and resume in this
            // order before the map is configured.
            mWSIMapView.setEnabled(false);

            mMapViewContainer.addView(mWSIMapView);

            mWSIMapView.onStart();
            mWSIMapView.onResume();

            // Callouts, padding and overlays of the shared map are cleared for this screen and
            // overlays are turned back on in stopMap.
            mWSIMapView.getWSIMap().dismissMapGeoCallout(false);
            mWSIMapView.getWSIMap().setMapPadding(0, 0, 0, 0);
            mWSIMapView.getWSIMap().setMapOverlaysVisibility(false);
            mWSIMapView.getWSIMap().setOnMarkerDragListener(this);

            mMapTypeSaved = mWSIMapView.getWSIMap().getMapType();
            mWSIMapView.getWSIMap().setMapType(PINPOINT_MAP_TYPE);

            final WSILocation location;
            // After a successful lookup a restart shows the adjusted position rather than the
            // original one.
            if (mPinPointedLocation == null) {
                location = mLocation;
            } else {
                location = mPinPointedLocation;
            }

            // The shared map's camera is captured only once, so repeated starts do not overwrite
            // it with this screen's own street-level view.
            if (mPreservedCameraPosition == null) {
                mPreservedCameraPosition = mWSIMapView.getWSIMap().getCameraPosition();
                if (mPreservedCameraPosition != null && MAP_ZERO_POINT.equals(mPreservedCameraPosition.target)) {
                    mPreservedCameraPosition = null;
                }
            }
            // Center the camera on the chosen location at street zoom.
            resolveMapCameraPosition(location);

            // addPin reads mDragInProgressBitmap, so each bitmap must be created and drawn before
            // the pin that uses it is added; the second bitmap replaces the first.
            mDragInProgressBitmap = Bitmap.createBitmap(mLocationSearchPinPointRingFocusOnSize,
                    mLocationSearchPinPointRingFocusOnSize, Bitmap.Config.ARGB_8888);
            applyParamsToBitmap(R.drawable.location_search_pin_point_focus_on);
            // Markers from an earlier start are removed before new ones are added, so no
            // duplicates remain on the map.
            removePinIfNeeded(mPinMarkerDragEnabled);
            mPinMarkerDragEnabled = addPin(location.getGeoPoint());
            mPinMarkerDragEnabled.setVisible(false);

            removePinIfNeeded(mPinMarkerDragDisabled);
            mDragInProgressBitmap = Bitmap.createBitmap(mLocationSearchPinPointRingFocusOffSize,
                    mLocationSearchPinPointRingFocusOffSize, Bitmap.Config.ARGB_8888);
            applyParamsToBitmap(R.drawable.location_search_pin_point_focus_off);
            mPinMarkerDragDisabled = addPin(location.getGeoPoint());
            // The info window anchor is centered on the pin.
            mPinMarkerDragDisabled.setInfoWindowAnchor(0.5F, 0.5F);
            // The pin's starting position is the first valid position.
            mLastValidLocationPosition = location.getGeoPoint();
            if (!mIsTipShown) {
                mPinMarkerDragDisabled.showInfoWindow();
                mIsTipShown = true;
            }
        }
    }

    private void stopMap() {
        if (mWSIMapView != null) {
            // Restores the camera captured by startMap, except when it was at minimum zoom and a
            // current map location exists, in which case the default box around that location is
            // used instead.
            if (mPreservedCameraPosition != null) {
                if (mPreservedCameraPosition.zoom == mWSIMapView.getWSIMap().getMinZoomLevel()) {
                    final WSIAppLocationsSettings locationsSettings = (mWsiApp.getSettingsManager())
                            .getSettings(WSIAppLocationsSettings.class);
                    final WSIMapLocation mapLocation = locationsSettings.getCurrentWSIMapLocation();
                    if (mapLocation == null || mapLocation.getGeoPoint() == null) {
                        mWSIMapView.getWSIMap().animateCamera(
                                CameraUpdateFactory.newCameraPosition(mPreservedCameraPosition), 1, null);
                    } else {
                        moveCameraToDefaultPosition();
                    }
                } else {
                    mWSIMapView.getWSIMap().animateCamera(
                            CameraUpdateFactory.newCameraPosition(mPreservedCameraPosition), 1, null);
                }
                // Cleared so the next start captures the map's camera again.
                mPreservedCameraPosition = null;
            } else {
                // Without a preserved camera the map falls back to the default box, or stays put
                // when there is no current map location.
                moveCameraToDefaultPosition();
            }

            // Both pins are removed, the view is paused and detached, and the map's overlays,
            // listeners and type are returned to what other screens expect.
            removePinIfNeeded(mPinMarkerDragEnabled);
            removePinIfNeeded(mPinMarkerDragDisabled);
            mWSIMapView.onPause();
            mWSIMapView.onStop();
            mMapViewContainer.removeView(mWSIMapView);

            mWSIMapView.getWSIMap().setMapOverlaysVisibility(true);
            mWSIMapView.getWSIMap().setOnMarkerDragListener(null);
            mWSIMapView.getWSIMap().setInfoWindowAdapter(null);

            mWSIMapView.getWSIMap().setMapType(mMapTypeSaved);

            // Dropping the reference lets the posted camera runnable and later calls see that the
            // map is gone.
            mWSIMapView = null;
        }
    }

    private void moveCameraToDefaultPosition() {
        final WSIAppLocationsSettings locationsSettings = (mWsiApp.getSettingsManager())
                .getSettings(WSIAppLocationsSettings.class);
        final WSIMapLocation mapLocation = locationsSettings.getCurrentWSIMapLocation();
        // Without a current map location the camera is left as it is.
        if (mapLocation != null && mapLocation.getGeoPoint() != null) {
            // Frames the box from the offsets above with no padding, passing 1 as the animation
            // duration.
            mWSIMapView.getWSIMap().animateCamera(
                    CameraUpdateFactory.newLatLngBounds(LatLngBounds.builder()
                            .include(
                                    new LatLng(mapLocation.getGeoPoint().latitude - LATITUDE_BOUND_OFFSET,
                                            mapLocation.getGeoPoint().longitude - LONGITUDE_BOUND_OFFSET))
                            .include(
                                    new LatLng(mapLocation.getGeoPoint().latitude + LATITUDE_BOUND_OFFSET,
                                            mapLocation.getGeoPoint().longitude + LONGITUDE_BOUND_OFFSET)).build(), 0),
                    1, null);
        }
    }

    private Marker addPin(final LatLng location) {
        final WSIMap wsiMap = mWSIMapView.getWSIMap();
        // The pin is centered on the point and uses whatever bitmap was last drawn into
        // mDragInProgressBitmap.
        return wsiMap.addMarker(new MarkerOptions().anchor(.5f, .5f).position(location)
                .icon(BitmapDescriptorFactory.fromBitmap(mDragInProgressBitmap)).draggable(true));
    }

    private void removePinIfNeeded(final Marker pinMarker) {
        if (pinMarker != null) {
            pinMarker.remove();
        }
    }

    private void setLocationsAsPinpointed(final WSILocation location) {
        // Marks the location as pinpointed only when it is not marked already.
        if (!LocationUtils.isLocationPinpointed(getActivity(), location)) {
            LocationUtils.setLocationAsPinPointed(getActivity(), location);
        }
    }

    private void applyParamsToBitmap(final int background) {
        // Draws the given drawable scaled to fill the whole current bitmap.
        final Canvas canvas = new Canvas(mDragInProgressBitmap);
        final Drawable drawable = getContext().getResources().getDrawable(background);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
    }

    private void resolveMapCameraPosition(final WSILocation targetLocation) {
        // Posted to the view so the camera moves after the view is attached; the null check covers
        // stopMap running before the runnable does.
        if (mLocation != null) {
            mWSIMapView.post(new Runnable() {
                @Override
                public void run() {
                    if (mWSIMapView != null) {
                        final LatLng locationCoordinates = targetLocation.getGeoPoint();
                        mWSIMapView.getWSIMap().animateCamera(
                                CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                        .target(locationCoordinates).zoom(MAP_ZOOM_STREET_LEVEL).build()), 1, null);
                    }
                }
            });
        }
    }

    /**
     * Returns false when the duplicate-alias dialog was shown instead of saving; the preserving
     * flag is one-shot, so a second call does nothing until a subclass sets it again.
     */
    protected boolean handleFragmentStateIfNeeded() {
        boolean result = true;

        // Only new locations ask popInternalBackStack to return a result.
        mIsNeedSaveLocation = mIsNewLocation;

        // here we handle fragment state savings
        if (mFragmentStatePreservingNeeded) {
            mFragmentStatePreservingNeeded = false;

            // The alias is compared after trimming, so surrounding spaces never count as a change.
            final String newAlias = mEditLocationControl.getText().trim();
            final boolean isAliasChanged = !newAlias.equals(mInitialAliasString);
            if (shouldShowDuplicateLocationsDialog(mLocation, newAlias, isAliasChanged)) {
                showDuplicateLocationsDialog();
                result = false;
            } else {
                // A changed alias also becomes the new baseline; otherwise the existing alias is
                // reapplied.
                final String nickName = isAliasChanged ? (mInitialAliasString = newAlias) : mLocation.getLocationId()
                        .getAlias();
                updateLocation(nickName);

                // New locations are added to the stationary list only after their alias and
                // coordinates are updated.
                if (mIsNewLocation) {
                    mLocationSettings.addStationaryLocation(mLocation);
                }
            }
        }

        return result;
    }

    protected boolean shouldShowDuplicateLocationsDialog(final WSILocation baseLocation, final String newAlias, //NOPMD
            final boolean aliasChanged) {
        boolean result = false;
        // Only new locations can report a duplicate, because the inner test also requires
        // mIsNewLocation; an empty alias is checked using the text in the location text view
        // instead, compared case-insensitively with each stored short description.
        if (mIsNewLocation || aliasChanged) {
            // check duplication
            final String resultingNickName = TextUtils.isEmpty(newAlias) ? mStartLocationTv.getText().toString()
                    : newAlias;
            for (final WSILocation locItem : mLocationSettings.getStationaryLocations()) {
                if (resultingNickName.equalsIgnoreCase(locItem.getShortDescription()) && mIsNewLocation) {
                    result = true; // current alias is used for another location item
                    break;
                }
            }
        }

        return result;
    }

    private void showDuplicateLocationsDialog() {
        mComponentsProvider.getNavigator().showDialog(10037);
    }

    private void sendMessageShowLocationPinpointPresentationDialog() {
        // Removing first keeps only one presentation-dialog message queued.
        mUiThreadHandler.removeMessages(MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG);
        mUiThreadHandler.sendEmptyMessage(MSG_PINPOINT_LOCATION_PRESENTATION_DIALOG);
    }

    private void showPinpointLocationPresentationDialog() {
        mComponentsProvider.getNavigator().showDialog(10040);
    }

    private void updateLocation(final String nickName) {
        // With a lookup result, the stored location is replaced by the pinpointed one, which also
        // becomes mLocation and is written back into the arguments for a recreated fragment;
        // otherwise only a differing alias is stored.
        if (mPinPointedLocation != null) {
            mPinPointedLocation.setAlias(nickName);
            mLocationSettings.updateLocation(mLocation, mPinPointedLocation);
            mLocation = mPinPointedLocation;
            getArguments().putParcelable("location_key", mLocation);
        } else if (nickName != null && !nickName.equals(mLocation.getLocationId().getAlias())) {
            mLocationSettings.updateLocation(mLocation, nickName, mIsNewLocation);
        }
        // Either path marks the resulting location as pinpointed, which also stops the
        // presentation dialog from showing for it.
        setLocationsAsPinpointed(mLocation);
    }

    /**
     * OK and back both cancel the pending save, so leaving after a duplicate warning returns no
     * location.
     */
    private DialogFragmentBuilder createLocationAliasDuplicationDialogBuilder() {
        final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                getActivity(), mComponentsProvider.getNavigator(), 10037);
        builder.setMinSize(
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width),
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height));
        builder.setMessage(R.string.location_adjustment_alias_duplication_warning_text);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                mIsNeedSaveLocation = false;
            }
        });
        builder.setBackButtonListener(new DialogFragmentBuilder.BackButtonListener() {
            @Override
            public boolean onBackButton() {
                mIsNeedSaveLocation = false;
                return false;
            }
        });

        return builder;
    }

    private DialogFragmentBuilder createLocationPinpointPresentationDialogBuilder() {
        final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
                getActivity(), mComponentsProvider.getNavigator(), 10040);
        builder.setMinSize(
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_width),
                mWsiApp.getResources().getDimensionPixelSize(R.dimen.confirm_exit_dialog_height));
        builder.setTitle(R.string.location_presentation_title);
        builder.setMessage(R.string.location_adjustment_info);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // do nothing
            }
        });

        return builder;
    }

    private void findLocationAsync() {
        // Cancels any lookup still registered for this delegate, so only the latest drop can
        // deliver a result.
        final WSIAsyncTasksManager.LoadDataTask previousTask = WSIAsyncTasksManager.getTask(this);
        if (previousTask != null) {
            previousTask.cancel(true);
        }
        mLocationPinpointingTask = new WSIAsyncTasksManager.LoadDataTask(this);
        mLocationPinpointingTask.execute();
        // Registers the task so the next drop can find and cancel it.
        WSIAsyncTasksManager.addTask(this, mLocationPinpointingTask);
    }

    private void restoreUIAccordingToLastValidLocation() {
        // Both markers move together so the hidden highlighted copy stays aligned with the visible
        // pin.
        mPinMarkerDragDisabled.setPosition(mLastValidLocationPosition);
        mPinMarkerDragEnabled.setPosition(mLastValidLocationPosition);
    }

    private void prepareFragmentForClosing() {
        // Clears the save flag after popInternalBackStack has used it, cancels the lookup and
        // drops its result.
        mIsNeedSaveLocation = false;
        UIUtils.hideSoftKeyboard(mFragmentView);
        if (mLocationPinpointingTask != null) {
            mLocationPinpointingTask.cancel(true);
            mLocationPinpointingTask = null;
        }
        mPinPointedLocation = null;

        // Null checks guard against the components provider or its progress controller not being
        // available at close time.
        if (mComponentsProvider != null && mComponentsProvider.getProgressIndicatorController() != null) {
            mComponentsProvider.getProgressIndicatorController().stopProgress(PINPOINT_LOCATION_TASK);
        }
    }

    private boolean isNeedShowPinpointPresentationDialog() {

        // The explanation dialog appears only when an existing, not yet pinpointed location is
        // being set as home.
        return !LocationUtils.isLocationPinpointed(getActivity(), mLocation) && !mIsNewLocation
                && mIsNeedSetLocationAsHome;
    }

    /**
     * Wraps the nickname field found inside the given holder view.
     */
    private static class EditLocationFieldController {
        private final EditText mEditText;

        public EditLocationFieldController(final View editLocationFieldHolder) {
            mEditText = (EditText) editLocationFieldHolder.findViewById(R.id.location_nickname_edit_field);
        }

        public String getText() {
            return mEditText.getText().toString();
        }

        public void setText(final String value) {
            mEditText.setText(value);
        }
    }

    /**
     * Reverse lookup of mLastDraggedPosition, run through the action executor from loadData.
     */
    private class ObtainLocationDetailsAction implements ExecuteActionUtils.IAction {

        @Override
        public void perform() throws Throwable {
            // The result is reset first, so an empty or failed lookup leaves null and the pin is
            // moved back.
            if (mLastDraggedPosition != null) {
                mPinPointedLocation = null;
                // Coordinates are narrowed to float for the search, while the stored
                // PreciseLocation keeps the full double values of the drop.
                final WSILocation improvedLocation = getImprovedLocation((float) mLastDraggedPosition.latitude,
                        (float) mLastDraggedPosition.longitude);
                if (improvedLocation != null) {
                    mPinPointedLocation = new PreciseLocation(improvedLocation, mLastDraggedPosition.latitude,
                            mLastDraggedPosition.longitude);
                    // The new location keeps the original's default-location flag.
                    mPinPointedLocation.setDefaultLocation(mLocation.isDefaultLocation());
                }
            }
        }

        @Override
        public void onFailedToPerformAction(final Throwable t) throws Throwable {
            // do nothing
        }

        @Override
        public String getActionDescription() {
            return mTag + ":: obtaining location details";
        }

        private WSILocation getImprovedLocation(final float latitude, final float longitude) throws ConnectionException,
                XmlParseException {

            LocationUtils.getGeocoderAddress(mWsiApp, latitude, longitude);
            final List<WSILocation> wsiLocations = mWsiApp.getLocationSearchProvider().searchLocationByCoordinates(
                    latitude, longitude);

            WSILocation wsiLocation = null;
            // The first search result is used; no result gives null.
            if (wsiLocations != null && !wsiLocations.isEmpty()) {
                wsiLocation = wsiLocations.get(0);
            }

            return wsiLocation;
        }
    }
}
