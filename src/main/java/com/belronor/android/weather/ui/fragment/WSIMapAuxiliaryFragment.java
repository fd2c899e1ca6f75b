/*
 * Hosts the map view inside a fragment and drives its controls: the legend, looping, past/future,
 * time scrub, layer, share, full-screen and current-location buttons. The static addMapFragment
 * and removeMapFragment place or drop the fragment under FRAGMENT_TAG. The lifecycle callbacks
 * borrow the map view from the hosting activity, make this fragment its delegate, and register it
 * with the raster layer, measurement unit and location settings; pause and stop undo that
 * registration. Map events update the scrub bar, time label and failure dialogs, and every
 * settings change funnels into updateMapControls. Visibility requests and snapshot steps are
 * posted to mUiHandler and applied in handleMessage.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap.SnapshotReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.VisibleRegion;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.WSIAppSocialNetworkSettings;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinMap;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.snapshot.OnSnapshotElementPreparedCallback;
import com.belronor.android.framework.app.snapshot.OnSnapshotReadyCallback;
import com.belronor.android.framework.app.snapshot.PreparedSnapshotElement;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator.NavigationAction;
import com.belronor.android.framework.map.WSIMap;
import com.belronor.android.framework.map.WSIMapGeoOverlay;
import com.belronor.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.belronor.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.map.WSIMapViewDelegate;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.measurementunits.DistanceUnit;
import com.belronor.android.framework.map.settings.measurementunits.HeightUnit;
import com.belronor.android.framework.map.settings.measurementunits.OnMeasurementUnitsChangedListener;
import com.belronor.android.framework.map.settings.measurementunits.PressureUnit;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.Layer;
import com.belronor.android.framework.map.settings.rasterlayer.LayerDataDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.LayerTimeDisplayMode;
import com.belronor.android.framework.map.settings.rasterlayer.OnRasterLayerSettingsChangedListener;
import com.belronor.android.framework.map.settings.rasterlayer.RasterLayerSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.ShareUtils;
import com.belronor.android.framework.utils.TimeZoneMapper;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.framework.utils.widget.ControllableSeekBar;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The implemented interfaces give this class several roles: map delegate, settings listener,
 * handler callback for its own messages, global layout listener on the fragment view, location
 * listener, and both a participant in and a receiver of the share snapshot flow.
 */
@SuppressWarnings("deprecation")
public class WSIMapAuxiliaryFragment extends Fragment implements WSIMapViewDelegate,
    OnRasterLayerSettingsChangedListener, OnMeasurementUnitsChangedListener,
    Handler.Callback, OnGlobalLayoutListener, CurrentLocationChangeListener, PreparedSnapshotElement,
    SnapshotReadyCallback, OnSnapshotReadyCallback, GPSLocationStateListener {

	/**
	 * Notified by onGPSLocationObtained after a moveCameraToCurrentLocation request and then
	 * cleared; when the GPS fix fails it is dropped without being called.
	 */
	public static interface CurrentLocationResolvedCallback {
		public void onCurrentLocationResolved();
	}

	/**
	 * Keeps the past and future toggles exclusive. Checking one unchecks the other and writes its
	 * LayerTimeDisplayMode. Unchecking one re-checks the other, and that checked listener writes
	 * the other mode. For example, tapping an already checked past toggle unchecks it, which
	 * checks future; future's listener then calls enableFutureDisplayMode, which leaves past
	 * unchecked and stores FUTURE. CompoundButton fires its listener only when the state actually
	 * changes, so this chain stops after one round.
	 */
	private class LayerDisplayModeBtnsMediator {

		private final ToggleButton pastDisplayModeToggleBtn;
		private final ToggleButton futureDisplayModeToggleBtn;

		/**
		 * Resolved once, when the mediator is built from onCreateView, using mWsiApp from onAttach
		 * and the mSettingsMode of that moment.
		 */
		private final WSIMapRasterLayerOverlaySettings settings = mWsiApp.getSettingsManager()
		    .getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);

		public LayerDisplayModeBtnsMediator(ToggleButton pastDisplayModeToggleBtn, ToggleButton futureDisplayModeToggleBtn) {
			this.pastDisplayModeToggleBtn = pastDisplayModeToggleBtn;
			this.futureDisplayModeToggleBtn = futureDisplayModeToggleBtn;
		}

		public void pastDisplayModeToggleChecked() {
			enablePastDisplayMode();
		}

		public void pastDisplayModeToggleUnchecked() {
			futureDisplayModeToggleBtn.setChecked(true);
		}

		public void futureDisplayModeToggleChecked() {
			enableFutureDisplayMode();
		}

		public void futureDisplayModeToggleUnchecked() {
			mPastDisplayModeToggle.setChecked(true);
		}

		private void enableFutureDisplayMode() {
			pastDisplayModeToggleBtn.setChecked(false);
			settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.FUTURE);
		}

		private void enablePastDisplayMode() {
			futureDisplayModeToggleBtn.setChecked(false);
			settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.PAST);
		}

	}

	private static final String TAG = WSIMapAuxiliaryFragment.class.getSimpleName();

	/**
	 * addMapFragment looks this tag up to reuse an existing fragment before it creates a new one.
	 */
	private static final String FRAGMENT_TAG = "wsi_map_auixiliary_fragment";

	/**
	 * Number of seek bar units per raster frame. Frame n sits at progress n * 10, so 5 frames give
	 * a max of 40 and put frame 2 at 20. onStopTrackingTouch divides by this value to get back to
	 * a whole frame.
	 */
	private static final int TILE_TIME_SCRUB_PROGRESS_SCALE = 10;

	/**
	 * Legend states stored in the default shared preferences under map_legend_toggle_prefs_key; a
	 * missing value counts as MAP_LEGEND_SHOW.
	 */
	private static final int MAP_LEGEND_HIDE = 0x1;
	private static final int MAP_LEGEND_SHOW = 0x2;
	/**
	 * Snapshot steps handled in handleMessage.
	 */
	private static final int MSG_TAKE_MAP_SNAPSHOT = 0x3;
	private static final int MSG_REMOVE_MAP_SNAPSHOT = 0x4;

	/**
	 * Visibility messages; each one carries the View visibility constant in arg1.
	 */
	private static final int MSG_MAP_LEGEND_VISIBILITY_STATE = 0x1000;
	private static final int MSG_MAP_CONTROL_BAR_VISIBILITY_STATE = 0x1001;
	private static final int MSG_MAP_CONTROL_BAR_LAYER_BUTTON_VISIBILITY_STATE = 0x1002;
	private static final int MSG_MAP_PAST_FUTURE_LAYER_VISIBILITY_STATE = 0x1003;
	private static final int MSG_MAP_PLAY_CONTROLS_VISIBILITY_STATE = 0x1004;
	private static final int MSG_MAP_CURRENT_LOCATION_VISIBILITY_STATE = 0x1005;

	/**
	 * Zoom used by the current-location button and the default for mZoomLevel.
	 */
	private static final int MAP_ZOOM_STREET_LEVEL = 14;

	protected WSIApp mWsiApp;
	protected View mFragmentView;
	protected WSIAppComponentsProvider mComponentsProvider;

	/**
	 * Must be something other than INVALID by the time the fragment is added, because
	 * addMapFragment throws on INVALID. It keys the dialog builders and the share analytics tag,
	 * and decides whether the full-screen button may show.
	 */
	private DestinationEndPoint mDestinationEndPoint = DestinationEndPoint.INVALID;

	private WSIMapView mMapView;
	private WSIMap mWsiMap;
	private WSIMapViewHolder mMapViewHolder;

	private ApplicationRootViewHolder mRootViewProvider;

	/**
	 * Built with this fragment as its callback on the looper of the creating thread. A visibility
	 * message handled while mFragmentView is null is dropped rather than kept for later.
	 */
	private final Handler mUiHandler = new Handler(this);

	private View mControllsHolder;
	private ToggleButton mLoopingToggle;
	private ImageView mLegendImage;
	/**
	 * Image view whose background carries the snapshot bitmap while a share snapshot is in
	 * progress.
	 */
	private ImageView mMapViewShapShotHolder;
	private ToggleButton mLegendButton;
	private View mFullScreenButton;
	private View mLayerButton;
	private ToggleButton mPastDisplayModeToggle;
	private View mPastFutureDivider;
	private ToggleButton mFutureDisplayModeToggle;

	/**
	 * The scrub bar is assigned only inside initMap, after a map view has been obtained.
	 */
	private TextView mCurrentTileTimeText;
	private ControllableSeekBar mTilesTimeScrub;
	/**
	 * Created in onAttach; onActiveRasterLayerTilesFrameChanged resets its time zone for each
	 * frame.
	 */
	private SimpleDateFormat mCurrentTileTimeFormatter;

	/**
	 * Last data display mode reported by the map; updateLoopingButton checks the looping toggle
	 * only when this is LOOPING.
	 */
	private WSIMapRasterLayerDataDisplayMode mCurrentLayerDataDisplayMode;

	private CurrentLocationResolvedCallback mCurrentLocationResolvedCallback;

	/**
	 * Set by onSnapshotReady(Bitmap), passed back into WSIMap.snapshot on the next take, and
	 * cleared by MSG_REMOVE_MAP_SNAPSHOT.
	 */
	private Bitmap mMapSnapshotBitmap;
	private OnSnapshotElementPreparedCallback mSnapShotNotificationCallback;

	/**
	 * Captured in onDestroyView so that the first layout after the view is recreated can animate
	 * back to the same visible region.
	 */
	private Projection mMapViewProjection;
	private boolean mMapViewRestoreVisibleRegionNeeded;
	/**
	 * Starts true, so the first initMap also raises the restore flag; with no projection captured
	 * yet, that first restore does nothing.
	 */
	private boolean mViewHasBeenDestroyed = true;

	/**
	 * Margins pushed to the map view for callouts; the layout listeners recompute the top and
	 * bottom values from the legend and control bar heights.
	 */
	private int mCalloutDialogMarginTop = 0;
	private int mCalloutDialogMarginBotton = 0;
	private int mCalloutDialogMarginLeft = 0;
	private int mCalloutDialogMarginRight = 0;

	/**
	 * Margins of the controls holder; addMapFragment overwrites the top value with the top control
	 * bar height.
	 */
	private int mMarginTop = 0;
	private int mMarginBottom = 0;
	private int mMarginLeft = 0;
	private int mMarginRight = 0;

	private float mZoomLevel = MAP_ZOOM_STREET_LEVEL;

	/**
	 * Set when the current location changes, so that the next restore does not move the camera
	 * away from the newly chosen location.
	 */
	private boolean mSkipNextMapViewRestoreVisibleRegionAction;

	/**
	 * Chooses which settings set every getSettings call reads; addMapFragment assigns it before
	 * the transaction commits.
	 */
	private int mSettingsMode = WSIAppSettingsMode.MODE_MAP;

	/**
	 * Reuses the fragment found under FRAGMENT_TAG or creates one. A detached fragment with the
	 * same settings mode is simply re-attached. An added one is removed and replaced by a fresh
	 * instance carrying the new mode and end point. Any other case gets the mode set and is placed
	 * with replace. The commit allows state loss, so calling it after the activity has saved its
	 * state does not throw; the transaction may then be lost on restore.
	 */
	public static WSIMapAuxiliaryFragment addMapFragment(FragmentActivity activity, FragmentManager fragmentManager,
	    int fragmentViewHolderId, DestinationEndPoint destinationEndPoint, int settingsMode) {

		WSIMapAuxiliaryFragment mapFragment = (WSIMapAuxiliaryFragment)fragmentManager
		    .findFragmentByTag(FRAGMENT_TAG);
		if (mapFragment == null) {
			mapFragment = new WSIMapAuxiliaryFragment();
		}

		// This check runs before the transaction starts, so an INVALID end point throws without
		// touching the fragment manager.
		if (destinationEndPoint != DestinationEndPoint.INVALID) {
			mapFragment.mDestinationEndPoint = destinationEndPoint;
		} else {
			throw new IllegalStateException("Destination end point can't be " + DestinationEndPoint.INVALID);
		}

		final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

		if (mapFragment.isDetached() && mapFragment.mSettingsMode == settingsMode) {
			fragmentTransaction.attach(mapFragment);
		} else if (mapFragment.isAdded()) {
			fragmentTransaction.remove(mapFragment);
			mapFragment = new WSIMapAuxiliaryFragment();
			mapFragment.mSettingsMode = settingsMode;
			mapFragment.mDestinationEndPoint = destinationEndPoint;
			fragmentTransaction.add(fragmentViewHolderId, mapFragment, FRAGMENT_TAG);
		} else {
			mapFragment.mSettingsMode = settingsMode;
			fragmentTransaction.replace(fragmentViewHolderId, mapFragment, FRAGMENT_TAG);
		}

		// Overwrites any top margin set earlier, so callers who want a different value must call
		// setMapViewMargin afterwards.
		mapFragment.mMarginTop = activity.getResources().getDimensionPixelSize(
		    R.dimen.master_layout_top_control_bar_height);

		fragmentTransaction.commitAllowingStateLoss();
		return mapFragment;
	}

	/**
	 * Stops the fragment before removing it. mWsiApp is set from the activity first because
	 * doStopFragment reads the settings through it, even for a fragment that was never attached. A
	 * null fragment only logs, and only in debug builds.
	 */
	public static void removeMapFragment(FragmentActivity activity, FragmentManager fragmentManager,
	    WSIMapAuxiliaryFragment fragment) {
		if (fragment != null) {
			final FragmentTransaction transaction = fragmentManager.beginTransaction();
			fragment.mWsiApp = (WSIApp)activity.getApplicationContext();
			fragment.stopFragmentIfNecessary();
			transaction.remove(fragment);
			transaction.commitAllowingStateLoss();
		} else {
			if (AppConfigInfo.DEBUG) {
				Log.w(TAG, "removeMapFragment :: fragment is null");
			}
		}
	}

	/**
	 * Despite the name, the margins go on the controls holder, not on the map. Before onCreateView
	 * they are only stored; onCreateView applies them once the holder exists.
	 */
	public void setMapViewMargin(int left, int top, int right, int bottom) {
		mMarginLeft = left;
		mMarginRight = right;
		mMarginTop = top;
		mMarginBottom = bottom;

		if (mControllsHolder != null) {
			LayoutParams layoutParams = (RelativeLayout.LayoutParams)mControllsHolder.getLayoutParams();
			layoutParams.setMargins(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);
			mControllsHolder.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Not stored: if the map view does not exist yet, the call has no effect and is not replayed
	 * later.
	 */
	public void setMapViewPadding(int left, int top, int right, int bottom) {
		if (mMapView != null && mMapView.getWSIMap() != null) {
			mMapView.getWSIMap().setMapPadding(left, top, right, bottom);
		}
	}

	/**
	 * addRule with 0 clears that rule. The layout params are edited in place without
	 * requestLayout, so the change shows on the next layout pass. Requires the view to have been
	 * created, since mControllsHolder is dereferenced.
	 */
	public void setLegendAlignPatern(boolean left, boolean top, boolean right, boolean bottom) {
		final View legendHolder = mControllsHolder.findViewById(R.id.legend_holder);
		final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)legendHolder.getLayoutParams();
		if (left) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
		}
		if (top) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
		}
		if (right) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		}
		if (bottom) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
		}
	}

	/**
	 * Returns the legend button's size only while it is visible, and (0, 0) otherwise; before
	 * measurement the size is also 0.
	 */
	public Point getLegendOffset() {
		final Point offset = new Point(0, 0);
		if (mLegendButton.getVisibility() == View.VISIBLE) {
			offset.set(mLegendButton.getWidth(), mLegendButton.getHeight());
		}
		return offset;
	}

	public WSIMap getWSIMap() {
		return mWsiMap;
	}

	/**
	 * Acts only when forceSourceOnly is true: it stores the zoom and callback, subscribes to GPS
	 * state and asks for a fresh fix. The answer arrives in onGPSLocationObtained or
	 * onGPSLocationFailedObtain, and both of those unsubscribe and animate the camera with the
	 * stored zoom. With false, nothing happens and the callback is never called.
	 */
	public void moveCameraToCurrentLocation(float zoomLevel, CurrentLocationResolvedCallback callback,
	    boolean forceSourceOnly) {
		if (forceSourceOnly) {
			mZoomLevel = zoomLevel;
			mCurrentLocationResolvedCallback = callback;
			mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
			    .registerGPSLocationStateListener(this, false);
			mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).checkUpdateGPSLocation(true);
		}
	}

	/**
	 * Sets the visibility of the legend holder.
	 * 
	 * @param visibility
	 *            view visibility
	 */
	public void setLegendHolderVisibility(int visibility) {
		// The visibility travels in arg1 and is applied in handleMessage, after the current
		// message queue position.
		Message showOrHideLegendMsg = Message.obtain(mUiHandler, MSG_MAP_LEGEND_VISIBILITY_STATE, visibility, 0);
		mUiHandler.sendMessage(showOrHideLegendMsg);
	}

	/**
	 * Sets the visibility of the map controls bar.
	 * 
	 * @param visibility
	 *            view visibility
	 */
	public void setMapControlBarVisibility(int visibility) {
		Message showOrHideLegendMsg = Message.obtain(mUiHandler, MSG_MAP_CONTROL_BAR_VISIBILITY_STATE, visibility, 0);
		mUiHandler.sendMessage(showOrHideLegendMsg);
	}

	/**
	 * Sets the visibility of the LAYERS button.
	 * 
	 * @param visibility
	 *            view visibility
	 */
	public void setLayerButtonVisibility(int visibility) {
		// Same message pattern as the other setters; the layer button is looked up by id when the
		// message is handled.
		Message showOrHideLegendMsg = Message.obtain(mUiHandler, MSG_MAP_CONTROL_BAR_LAYER_BUTTON_VISIBILITY_STATE,
		    visibility, 0);
		mUiHandler.sendMessage(showOrHideLegendMsg);
	}

	/**
	 * Sets the visibility of the PAST / FUTURE bar.
	 * 
	 * @param visibility
	 *            view visibility
	 */
	public void setPastFutureLayerVisibility(int visibility) {
		Message showOrHideLegendMsg = Message.obtain(mUiHandler, MSG_MAP_PAST_FUTURE_LAYER_VISIBILITY_STATE, visibility,
		    0);
		mUiHandler.sendMessage(showOrHideLegendMsg);
	}

	/**
	 * Sets the visibility of the LOOPING button, the time scrub bar and the tile time text.
	 * 
	 * @param visibility
	 *            view visibility
	 */
	public void setPlayControlsVisibility(int visibility) {
		Message showOrHideLegendMsg = Message.obtain(mUiHandler, MSG_MAP_PLAY_CONTROLS_VISIBILITY_STATE, visibility, 0);
		mUiHandler.sendMessage(showOrHideLegendMsg);
	}

	/**
	 * Sets the visibility of the CURRENT LOCATION button.
	 * 
	 * @param visibility
	 *            view visibility
	 */
	public void setCurrentLocationButtonVisibility(int visibility) {
		Message showOrHideLegendMsg = Message.obtain(mUiHandler, MSG_MAP_CURRENT_LOCATION_VISIBILITY_STATE, visibility,
		    0);
		mUiHandler.sendMessage(showOrHideLegendMsg);
	}

	/**
	 * Only the left and top margins are set, and the other two are zeroed. requestLayout is needed
	 * because the params are changed in place. Before the view exists, the call has no effect.
	 */
	public void setFullScreenMargin(int leftMargin, int topMargin) {
		if (mFullScreenButton != null) {
			LayoutParams fullScreenBtnLayoutParams = (RelativeLayout.LayoutParams)mFullScreenButton.getLayoutParams();
			fullScreenBtnLayoutParams.setMargins(leftMargin, topMargin, 0, 0);
			mFullScreenButton.requestLayout();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The view is inflated once and kept until onDestroy, so a recreated view reuses the same
	 * widgets. The init calls wire listeners and fields that later steps read, so initMap and the
	 * later lookups must come after them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.fragment_map, container, false);
		}

		// A View can have only one parent; the cached view may still sit in the container of an
		// earlier view creation.
		if (mFragmentView != null && mFragmentView.getParent() != null) {
			((ViewGroup)mFragmentView.getParent()).removeView(mFragmentView);
		}

		initLegendToggle(mFragmentView);
		initLoopingToggle(mFragmentView);
		initPastFutureButtons(mFragmentView);
		initMapLayersSettingsButton(mFragmentView);
		initMapShareButton(mFragmentView);
		initCurrentLocationButton(mFragmentView);

		// Besides attaching the map, initMap sets up the zoom controls and the time scrub bar.
		initMap(mFragmentView, savedInstanceState);

		mCurrentTileTimeText = (TextView)mFragmentView.findViewById(R.id.current_time_lable);
		mControllsHolder = mFragmentView.findViewById(R.id.fragment_map_controls_holder);
		// Applies margins stored before the view existed, including the top bar height from
		// addMapFragment.
		setMapViewMargin(mMarginLeft, mMarginTop, mMarginRight, mMarginBottom);

		WeatherAppSkinSettings settings = mWsiApp.getSettingsManager().getSettings(
		    WeatherAppSkinSettings.class, mSettingsMode);
		// Without skin settings, the footer colors and the CLASSIC tweaks below are skipped, but
		// map padding and the background removal still run.
		if (settings != null) {
			final SkinMap skinMap = settings.getMapSkin();
			if (skinMap.footer != null) {
				mFragmentView.findViewById(R.id.map_controls_holder).setBackgroundColor(skinMap.footer.color);

				final View mapDivider = mFragmentView.findViewById(R.id.map_controls_divider);
				mapDivider.setBackgroundColor(skinMap.footer.separatorColor);
			}

			final UITheme uiTheme = mWsiApp.getSettingsManager()
			    .getSettings(WSIAppUiSettings.class, mSettingsMode).getUITheme();

			if (UITheme.CLASSIC == uiTheme) {
				// Setup BG for classic UI variant.
				mLayerButton.setBackgroundColor(Color.TRANSPARENT);
				setVisibilityForFullScreenButton(View.VISIBLE);
			}
		}

		// Registers a one-shot layout listener that sets the bottom map padding once the control
		// bar and legend have been measured.
		resolveMapPadding(mFragmentView.findViewById(R.id.map_controls_bar), mFragmentView
		    .findViewById(R.id.legend_holder));

		final UITheme uiTheme = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class, mSettingsMode)
		    .getUITheme();
		// In the CLASSIC theme the share and layer buttons also lose their backgrounds.
		switch (uiTheme) {
		case CLASSIC:
			removeBGForPlayControls(mFragmentView);
			break;
		default:
			break;
		}

		return mFragmentView;
	}

	/**
	 * Reached when the hosting activity handles orientation changes itself instead of being
	 * recreated. The scrub bar shows only in landscape with a looping layer, while
	 * setVisibilityForFullScreenButton shows the full-screen button only for CLASSIC, HOME and
	 * portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		switch (newConfig.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (AppConfigInfo.DEBUG) {
				Log.d(getClass().getSimpleName(), "onConfigurationChanged: ORIENTATION_PORTRAIT");
			}
			mTilesTimeScrub.setVisibility(View.GONE);
			setVisibilityForFullScreenButton(View.VISIBLE);
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			if (AppConfigInfo.DEBUG) {
				Log.d(getClass().getSimpleName(), "onConfigurationChanged: ORIENTATION_LANDSCAPE");
			}
			Layer layer = mWsiApp.getSettingsManager()
			    .getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode).getCurrentLayer();
			if (layer != null && layer.isShowLoop()) {
				mTilesTimeScrub.setVisibility(View.VISIBLE);
			}

			setVisibilityForFullScreenButton(View.GONE);

			break;
		default:
			break;
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The map view belongs to the hosting activity and is reused, so it is unhooked from this
	 * fragment and pulled out of the layout. Its projection is saved so that initMap plus the next
	 * global layout can restore the region. Nulling mMapView makes later lifecycle calls skip the
	 * map until initMap runs again.
	 */
	@Override
	public void onDestroyView() {
		if (mMapView != null) {
			mMapView.setDelegate(null);
			mWsiMap.setOnCameraChangeListener(null);
			mViewHasBeenDestroyed = true;
			mMapViewProjection = mWsiMap.getProjection();

			if (mMapView.getParent() != null) {
				((ViewGroup)mMapView.getParent()).removeView(mMapView);
			}
			mMapView = null;
		}
		mViewHasBeenDestroyed = true;
		super.onDestroyView();
	}

	/**
	 * The activity must implement WSIMapViewHolder, WSIAppComponentsProvider and
	 * ApplicationRootViewHolder; otherwise the casts throw ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mWsiApp = (WSIApp)activity.getApplicationContext();

		mMapViewHolder = (WSIMapViewHolder)activity;
		mComponentsProvider = (WSIAppComponentsProvider)activity;
		mRootViewProvider = (ApplicationRootViewHolder)activity;

		// Chooses between the two tile timestamp pattern resources for the activity.
		final String tileTimeFormatPattern = DateTimeHelper.chooseFormat(R.string.map_tile_timestamp_pattern,
		    R.string.map_tile_timestamp_pattern_h24, activity);

		mCurrentTileTimeFormatter = new SimpleDateFormat(tileTimeFormatPattern);
	}

	/**
	 * Start work runs here and again in onResume. Each run of doStartFragment registers the
	 * listeners, adds the global layout listener and registers the dialog builders.
	 */
	@Override
	public void onStart() {
		super.onStart();

		startFragmentIfNecessary();

		if (mMapView != null) {
			mMapView.onStart();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		startFragmentIfNecessary();

		if (mMapView != null) {
			mMapView.onResume();
		}
	}

	/**
	 * Stop work runs here and again in onStop. Removing the snapshot clears any bitmap left in the
	 * holder from an interrupted share.
	 */
	@Override
	public void onPause() {
		super.onPause();

		stopFragmentIfNecessary();

		mUiHandler.sendEmptyMessage(MSG_REMOVE_MAP_SNAPSHOT);

		if (mMapView != null) {
			mMapView.onPause();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		stopFragmentIfNecessary();

		if (mMapView != null) {
			mMapView.onStop();
		}
	}

	/**
	 * Dropping the cached view makes the next onCreateView inflate a fresh one.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		mFragmentView = null;
	}

	/**
	 * Resizes the scrub bar only when the frame count or the position differs from what the bar
	 * shows. With 6 frames at frame 3 it sets max 50 and progress 30; a later call for frame 3 of
	 * 6 changes nothing. A frameTime of 0 means no timestamp, and the placeholder string is shown.
	 */
	@Override
	public void onActiveRasterLayerTilesFrameChanged(int frame, int frames, long frameTime) {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onActiveRasterLayerTilesFrameChanged :: frame = " + frame + "; framesCount = " + frames
			    + "; frameTime = " + frameTime);
		}

		if (frames - 1 != mTilesTimeScrub.getMax() / TILE_TIME_SCRUB_PROGRESS_SCALE
		    || frame != mTilesTimeScrub.getProgress() / TILE_TIME_SCRUB_PROGRESS_SCALE) {
			mTilesTimeScrub.setMax((frames - 1) * TILE_TIME_SCRUB_PROGRESS_SCALE);
			mTilesTimeScrub.setProgress(frame * TILE_TIME_SCRUB_PROGRESS_SCALE);
		}

		if (0L != frameTime) {
			WSIAppLocationsSettings settings = mWsiApp.getSettingsManager().getSettings(
			    WSIAppLocationsSettings.class);
			WSILocation currentLocation = settings.getCurrentLocation();
			// The time zone comes from the current location's coordinates. Without a current
			// location, the formatter keeps its previous zone, which is the device zone until a
			// location has been seen.
			if (currentLocation != null) {
				TimeZone tz = TimeZone.getTimeZone(TimeZoneMapper.latLngToTimezoneID(currentLocation.getGeoPoint().latitude,
				    currentLocation.getGeoPoint().longitude));
				mCurrentTileTimeFormatter.setTimeZone(tz);
			}
			mCurrentTileTimeText.setText(mCurrentTileTimeFormatter.format(new Date(frameTime)));
		} else {
			mCurrentTileTimeText.setText(R.string.no_current_time_text);
		}
	}

	/**
	 * Stores the mode before updateLoopingButton reads it to set the toggle's checked state.
	 */
	@Override
	public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode displayMode) {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onActiveRasterLayerDataDisplayModeChanged :: mode = " + displayMode);
		}
		mCurrentLayerDataDisplayMode = displayMode;
		updateLoopingButton();
	}

	/**
	 * Only logs; the past/future toggles are driven by the settings listener instead.
	 */
	@Override
	public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode displayMode) {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onActiveRasterLayerTimeDisplayModeChanged :: mode = " + displayMode);
		}
	}

	/**
	 * A successful geo update dismisses the retry dialog registered under 10002, in case an
	 * earlier failure opened it.
	 */
	@Override
	public void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay) {
		mComponentsProvider.getNavigator().dismissDialog(10002);
	}

	/**
	 * Shows the retry dialog and reports the overlay's name as an error to analytics.
	 */
	@Override
	public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay) {
		showGeoDataUpdatedFaildedDialog();
		mWsiApp.getAnalyticsProvider().onError(TAG, geoOverlay.getName(), null);
	}

	/**
	 * Retry on this dialog calls invalidateRasterLayer through
	 * mTileUpdateFailedDialogOnPositiveBtnClickListener.
	 */
	@Override
	public void onActiveRasterLayerTilesUpdateFailed() {
		showTilesUpdatedFailedDialog();
		mWsiApp.getAnalyticsProvider().onError(TAG, "Raster", null);
	}

	/**
	 * Logs every callout request, but only TRAFFIC_INCIDENT views are hosted, full size in the
	 * application root view. Other types return false and are left to the caller.
	 */
	@Override
	public boolean onShowGeoCalloutView(View calloutView, GeoDataType geoDataType) {
		mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.OVERLAY_OPEN_CALLOUT, geoDataType.name());
		boolean result = true;

		switch (geoDataType) {
		case TRAFFIC_INCIDENT:
			mRootViewProvider.getRootView().addView(calloutView, FrameLayout.LayoutParams.MATCH_PARENT,
			    FrameLayout.LayoutParams.MATCH_PARENT);
			break;
		default:
			result = false;
			break;
		}

		return result;
	}

	@Override
	public void onDismissGeoCalloutView() {
	}

	/**
	 * Any raster settings change refreshes the legend, looping and past/future controls together.
	 */
	@Override
	public void onRasterLayerSettingsChanged(RasterLayerSettings rasterLayerSettings) {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onRasterLayerSettingsChanged :: settings " + rasterLayerSettings);
		}
		updateMapControls();
	}

	/**
	 * Every unit change is handled the same way, because the legend image name depends on the
	 * measurement unit settings.
	 */
	@Override
	public void onSpeedUnitChanged(SpeedUnit speedUnit) {
		doOnMeasurementUnitsChanged();
	}

	@Override
	public void onTemperatureUnitChanged(TemperatureUnit temperatureUnit) {
		doOnMeasurementUnitsChanged();
	}

	@Override
	public void onDistanceUnitChanged(DistanceUnit distanceUnit) {
		doOnMeasurementUnitsChanged();
	}

	@Override
	public void onHeightUnitChanged(HeightUnit elevationUnit) {
		doOnMeasurementUnitsChanged();
	}

	@Override
	public void onPressureUnitChanged(PressureUnit pressureUnit) {
		doOnMeasurementUnitsChanged();
	}

	/**
	 * Registered on the fragment view in doStartFragment. The region restore runs at most once per
	 * view recreation, because it clears its own flag. A new one-shot legend listener is added on
	 * every layout pass.
	 */
	@Override
	public void onGlobalLayout() {
		if (mMapView != null) {
			restroreMapVisibleRegionIfNeeded();
			setLegendImageGlobalLayoutListener();
		}
	}

	/**
	 * Only raises the skip flag; the camera itself is not moved here.
	 */
	@Override
	public void onCurrentLocationChanged(WSILocation currentLocation) {
		mSkipNextMapViewRestoreVisibleRegionAction = true;
	}

	/**
	 * Snapshot start shows the dialog registered as 10035; ready, cancel and failure each dismiss
	 * it.
	 */
	@Override
	public void onSnapshotStart() {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onSnapshotStart");
		}
		mComponentsProvider.getNavigator().showDialog(10035);
	}

	/**
	 * Shares the saved image URI using the social network settings of the current mode.
	 */
	@Override
	public void onSnapshotReady(Uri uri) {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onSnapshotReady :: URI = " + uri);
		}
		mComponentsProvider.getNavigator().dismissDialog(10035);
		final WSIAppSocialNetworkSettings socialNetworkSettings = mWsiApp
		    .getSettingsManager().getSettings(WSIAppSocialNetworkSettings.class, mSettingsMode);
		ShareUtils.share(getActivity(), null, socialNetworkSettings.getSocialActivitySignature(), uri,
		    socialNetworkSettings.isFacebookInitialized());
	}

	@Override
	public void onSnashotCancel() {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onSnapshotCancel");
		}
		mComponentsProvider.getNavigator().dismissDialog(10035);
	}

	@Override
	public void onSnapshotFailed() {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "onSnapshotFailed");
		}
		mComponentsProvider.getNavigator().dismissDialog(10035);
	}

	/**
	 * Step one of the share flow. The snapshot manager asks this element to prepare; the posted
	 * message takes the map snapshot; onSnapshotReady(Bitmap) puts it into the holder and reports
	 * the element prepared. restoreElementState then removes it.
	 */
	@Override
	public void prepareForSnapshot(OnSnapshotElementPreparedCallback notificationCallback) {
		mSnapShotNotificationCallback = notificationCallback;
		mUiHandler.sendEmptyMessage(MSG_TAKE_MAP_SNAPSHOT);
	}

	@Override
	public void restoreElementState() {
		mUiHandler.sendEmptyMessage(MSG_REMOVE_MAP_SNAPSHOT);
	}

	/**
	 * The prepared callback fires only while one is stored; MSG_REMOVE_MAP_SNAPSHOT clears it, so
	 * a snapshot arriving after removal is shown but not reported.
	 */
	@Override
	public void onSnapshotReady(Bitmap bitmap) {
		mMapSnapshotBitmap = bitmap;
		mMapViewShapShotHolder.setBackgroundDrawable(new BitmapDrawable(getResources(), mMapSnapshotBitmap));
		if (mSnapShotNotificationCallback != null) {
			mSnapShotNotificationCallback.onSnapshotElementPrepared();
		}
	}

	/**
	 * Returns false for unknown codes, so the Handler falls through to its own handleMessage.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean result = true;

		switch (msg.what) {
		// Without a map, no snapshot is taken and the prepared callback is not notified.
		case MSG_TAKE_MAP_SNAPSHOT:
			if (mWsiMap != null) {
				mWsiMap.snapshot(this, mMapSnapshotBitmap);
			}
			break;
		// Clears the bitmap, the pending callback and the holder's background together.
		case MSG_REMOVE_MAP_SNAPSHOT:
			mMapSnapshotBitmap = null;
			mSnapShotNotificationCallback = null;
			mMapViewShapShotHolder.setBackgroundDrawable(null);
			break;
		// Each visibility case looks its view up by id at handling time and does nothing if the
		// fragment view is gone.
		case MSG_MAP_LEGEND_VISIBILITY_STATE: {
			if (mFragmentView != null) {
				final View legendHolder = mFragmentView.findViewById(R.id.legend_holder);
				legendHolder.setVisibility(msg.arg1);
			}
			break;
		}
		case MSG_MAP_CONTROL_BAR_VISIBILITY_STATE: {
			if (mFragmentView != null) {
				final View mapControlsBar = mFragmentView.findViewById(R.id.map_controls_bar);
				mapControlsBar.setVisibility(msg.arg1);
			}
			break;
		}
		case MSG_MAP_CONTROL_BAR_LAYER_BUTTON_VISIBILITY_STATE: {
			if (mFragmentView != null) {
				final View layerButton = mFragmentView.findViewById(R.id.layer_button);
				layerButton.setVisibility(msg.arg1);
			}
			break;
		}
		case MSG_MAP_PAST_FUTURE_LAYER_VISIBILITY_STATE: {
			if (mFragmentView != null) {
				final View pastFutureHolder = mFragmentView.findViewById(R.id.past_future_holder);
				pastFutureHolder.setVisibility(msg.arg1);
			}
			break;
		}
		case MSG_MAP_PLAY_CONTROLS_VISIBILITY_STATE: {
			if (mFragmentView != null) {
				mFragmentView.findViewById(R.id.looping_button).setVisibility(msg.arg1);
				mFragmentView.findViewById(R.id.map_control_bar_time_scrub).setVisibility(msg.arg1);
				mFragmentView.findViewById(R.id.current_time_lable).setVisibility(msg.arg1);
			}
			break;
		}
		case MSG_MAP_CURRENT_LOCATION_VISIBILITY_STATE: {
			if (mFragmentView != null) {
				final View currentLocation = mFragmentView.findViewById(R.id.current_location);
				currentLocation.setVisibility(msg.arg1);
			}
			break;
		}
		default:
			if (AppConfigInfo.DEBUG) {
				Log.w(TAG, "handleMessage :: unknown msg; msg = " + msg.what);
			}
			result = false;
		}
		return result;
	}

	@Override
	public void onGPSLocationPreGet(boolean fromGPS) {
	}

	/**
	 * Unsubscribes and drops the callback without calling it, but still animates the camera if an
	 * older GPS location is stored.
	 */
	@Override
	public void onGPSLocationFailedObtain(boolean fromGPS) {
		WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager()
		    .getSettings(WSIAppLocationsSettings.class);
		locationsSettings.unregisterGPSLocationStateListener(WSIMapAuxiliaryFragment.this);
		mCurrentLocationResolvedCallback = null;
		moveCameraToGPSLocation(mZoomLevel);
	}

	/**
	 * Unsubscribes first, so later GPS updates no longer reach this fragment, then notifies the
	 * caller once and moves the camera.
	 */
	@Override
	public void onGPSLocationObtained(boolean fromGPS) {
		WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager()
		    .getSettings(WSIAppLocationsSettings.class);
		locationsSettings.unregisterGPSLocationStateListener(WSIMapAuxiliaryFragment.this);

		if (mCurrentLocationResolvedCallback != null) {
			mCurrentLocationResolvedCallback.onCurrentLocationResolved();
			mCurrentLocationResolvedCallback = null;
		}
		moveCameraToGPSLocation(mZoomLevel);
	}

	/**
	 * Acts only in the CLASSIC theme. The button shows only when the end point is HOME, the screen
	 * is in portrait and VISIBLE was asked for; for example HOME in landscape gives GONE whatever
	 * is requested. The click listener is attached only when the first two conditions hold.
	 */
	private void setVisibilityForFullScreenButton(int visibility) {
		final UITheme uiTheme = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class, mSettingsMode)
		    .getUITheme();

		if (UITheme.CLASSIC == uiTheme) {
			boolean showFullScreenButton = (mDestinationEndPoint == DestinationEndPoint.HOME && Configuration.ORIENTATION_PORTRAIT == getResources()
			    .getConfiguration().orientation);
			mFullScreenButton.setVisibility(showFullScreenButton && visibility == View.VISIBLE ? View.VISIBLE
			    : View.GONE);
			if (showFullScreenButton) {
				mFullScreenButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMapView != null) {
							mMapView.getWSIMap().dismissMapGeoCallout(false);
						}
						mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.MAP, null,
						    NavigationAction.CLICK_VIA_MAP);
					}
				});
			}
		}
	}

	/**
	 * Animates only when a GPS location with a geo point is stored and returns whether it did; the
	 * 1 is the duration passed to WSIMap.animateCamera.
	 */
	private boolean moveCameraToGPSLocation(float zoomLevel) {
		boolean moveResult = false;
		WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager()
		    .getSettings(WSIAppLocationsSettings.class);
		if (locationsSettings.getGPSLocation() != null && locationsSettings.getGPSLocation().getGeoPoint() != null) {
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(locationsSettings.getGPSLocation()
			    .getGeoPoint(), zoomLevel);
			mWsiMap.animateCamera(cameraUpdate, 1, null);
			moveResult = true;
		}
		return moveResult;
	}

	/**
	 * Registers the shared dialog builders, then the two retry alerts under 10001 and 10002 for
	 * this end point. showDialog and dismissDialog elsewhere refer to these ids.
	 */
	private void initDialogBuilders() {
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
		    .initDialogFragmentBuilders(mDestinationEndPoint);

		mComponentsProvider.getNavigator().addDialogBuilder(createTileUpdateFailedDialogBuilder(),
		    10001, mDestinationEndPoint);

		mComponentsProvider.getNavigator().addDialogBuilder(createGeoDataUpdateFailedDialog(),
		    10002, mDestinationEndPoint);
	}

	/**
	 * On a Google Play Services error, the holder handles the error code and mMapView stays null,
	 * so every map-dependent step guarded by a null check is skipped.
	 */
	private void initMap(View content, Bundle savedInstanceState) {
		if (MapConfigInfo.DEBUG) {
			Log.d(TAG, "initMap :: intializing map view");
		}
		ViewGroup mapViewHolder = (ViewGroup)content.findViewById(R.id.map_view_holder);
		try {
			mMapView = mMapViewHolder.getMapView(mSettingsMode, false);
			if (mMapView != null) {
				mMapView.setVisibility(View.VISIBLE);
				mMapView.setEnabled(true);
				mWsiMap = mMapView.getWSIMap();
				mMapView.setDelegate(this);
				initZoomControlls(content);
				initTilesTimeScrub(content);
				mapViewHolder.addView(mMapView);
				// Only a view creation that follows onDestroyView, or the very first one, asks for
				// the region restore.
				if (mViewHasBeenDestroyed) {
					mMapViewRestoreVisibleRegionNeeded = true;
					mViewHasBeenDestroyed = false;
				}
			}
		} catch (GooglePlayServicesNotAvailableException gpsnae) {
			if (MapConfigInfo.DEBUG) {
				Log.e(TAG, "initMap :: Google Play Services error", gpsnae);
			}
			mMapViewHolder.handleGooglePlayServicesError(gpsnae.errorCode);
			mMapView = null;
		}
	}

	/**
	 * Needs both the restore flag and a saved projection. When the skip flag is set, no animation
	 * happens but both flags are still cleared, so one location change suppresses exactly one
	 * restore.
	 */
	private void restroreMapVisibleRegionIfNeeded() {
		if (mMapViewRestoreVisibleRegionNeeded && mMapViewProjection != null) {
			if (!mSkipNextMapViewRestoreVisibleRegionAction) {
				VisibleRegion visibleRegion = mMapViewProjection.getVisibleRegion();
				CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(visibleRegion.latLngBounds, 0);
				mWsiMap.animateCamera(cameraUpdate, 1, null);
			}
			mMapViewRestoreVisibleRegionNeeded = false;
			mSkipNextMapViewRestoreVisibleRegionAction = false;
		}
	}

	private void startFragmentIfNecessary() {
		doStartFragment();
	}

	private void stopFragmentIfNecessary() {
		doStopFragment();
	}

	/**
	 * Called on start and on every raster or unit settings change.
	 */
	private void updateMapControls() {
		updateLegendToggle();
		updateLoopingButton();
		updatePastFutureButtons();
	}

	/**
	 * Checking switches the layer to LOOPING and hides share with INVISIBLE, which keeps its
	 * layout space. Unchecking restores STATIC. Touch on the scrub bar is disabled while looping,
	 * so the user cannot drag against the animation.
	 */
	private void initLoopingToggle(final View content) {
		mLoopingToggle = (ToggleButton)content.findViewById(R.id.looping_button);
		mLoopingToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final WSIMapRasterLayerOverlaySettings settings = mWsiApp
				    .getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);
				if (isChecked) {
					content.findViewById(R.id.share_button).setVisibility(View.INVISIBLE);
					settings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.LOOPING);
					sendLoopingEvent(settings);
				} else {
					content.findViewById(R.id.share_button).setVisibility(View.VISIBLE);
					settings.setCurrentLayerDataDisplayMode(LayerDataDisplayMode.STATIC);
				}
				mTilesTimeScrub.setHandleTouch(!isChecked);
			}
		});
	}

	/**
	 * Dismisses any open callout before navigating to the map layers settings.
	 */
	private void initMapLayersSettingsButton(final View content) {
		mLayerButton = content.findViewById(R.id.layer_button);
		mLayerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMapView != null) {
					mMapView.getWSIMap().dismissMapGeoCallout(false);
				}
				mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_MAP_LAYERS, null,
				    NavigationAction.CLICK_VIA_MAP);
			}
		});
	}

	/**
	 * The snapshot covers the root content without advertising plus the background view. This
	 * fragment is the only prepared element and also receives the result through
	 * OnSnapshotReadyCallback.
	 */
	private void initMapShareButton(final View content) {
		mMapViewShapShotHolder = (ImageView)content.findViewById(R.id.map_view_snapshot_holder);
		content.findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<PreparedSnapshotElement> snapshotElementList = new ArrayList<PreparedSnapshotElement>();
				snapshotElementList.add(WSIMapAuxiliaryFragment.this);
				mComponentsProvider.getSnapshotManager().snapshot(
				    mRootViewProvider.getRootView().getRootViewContentWithoutAdvertising(),
				    mRootViewProvider.getRootView().getBackgroundView(), snapshotElementList,
				    WSIMapAuxiliaryFragment.this);
				mWsiApp.getAnalyticsProvider().onEvent(AnalyticEvent.SHARE,
				    AnalyticEvent.getAnalyticTag(mDestinationEndPoint));
			}
		});
	}

	/**
	 * Uses street-level zoom with no callback, and passes true so moveCameraToCurrentLocation
	 * actually requests a fix.
	 */
	private void initCurrentLocationButton(View content) {
		content.findViewById(R.id.current_location).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				moveCameraToCurrentLocation(MAP_ZOOM_STREET_LEVEL, null, true);
			}
		});
	}

	/**
	 * Wires both toggles through the mediator. If there is no layer, or FUTURE is not supported
	 * for it, the mode is forced to PAST and the toggles are hidden; updatePastFutureButtons can
	 * show them again later.
	 */
	private void initPastFutureButtons(final View content) {
		mPastDisplayModeToggle = (ToggleButton)content.findViewById(R.id.layer_display_mode_past);
		mPastFutureDivider = content.findViewById(R.id.past_future_divider);
		mFutureDisplayModeToggle = (ToggleButton)content.findViewById(R.id.layer_display_mode_future);

		final LayerDisplayModeBtnsMediator toggleBtnsMediator = new LayerDisplayModeBtnsMediator(mPastDisplayModeToggle,
		    mFutureDisplayModeToggle);

		mPastDisplayModeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					toggleBtnsMediator.pastDisplayModeToggleChecked();
					sendLoopingEvent(null);
				} else {
					toggleBtnsMediator.pastDisplayModeToggleUnchecked();
				}
			}
		});

		mFutureDisplayModeToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					toggleBtnsMediator.futureDisplayModeToggleChecked();
					sendLoopingEvent(null);
				} else {
					toggleBtnsMediator.futureDisplayModeToggleUnchecked();
				}
			}
		});

		final WSIMapRasterLayerOverlaySettings settings = mWsiApp
		    .getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);

		final Layer layer = settings.getCurrentLayer();
		if (layer == null || !LayerTimeDisplayMode.FUTURE.supported(layer, settings)) {
			settings.setCurrentLayerTimeDisplayMode(LayerTimeDisplayMode.PAST);
			hidePastFutureButtons();
		}
	}

	private void hidePastFutureButtons() {
		setPastFutureVisibility(View.GONE);
	}

	private void showPastFutureButtons() {
		setPastFutureVisibility(View.VISIBLE);
	}

	private void sendLoopingEvent(WSIMapRasterLayerOverlaySettings settings) {
		if (settings == null) {
			settings = mWsiApp.getSettingsManager()
			    .getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);
		}
	}

	/**
	 * The divider is hidden or shown together with both toggles.
	 */
	private void setPastFutureVisibility(int visibility) {
		mPastDisplayModeToggle.setVisibility(visibility);
		mPastFutureDivider.setVisibility(visibility);
		mFutureDisplayModeToggle.setVisibility(visibility);
	}

	/**
	 * setChecked fires the looping listener only when the state flips, and that listener writes
	 * the matching mode back into the settings. For a looping layer, the toggle and the time label
	 * show; the scrub bar shows only in landscape. Otherwise the toggle and label become INVISIBLE
	 * and the scrub bar GONE.
	 */
	private void updateLoopingButton() {
		mLoopingToggle.setChecked(WSIMapRasterLayerDataDisplayMode.LOOPING == mCurrentLayerDataDisplayMode);

		Layer layer = mWsiApp.getSettingsManager()
		    .getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode).getCurrentLayer();

		if (layer != null && layer.isShowLoop()) {
			mLoopingToggle.setVisibility(View.VISIBLE);
			mCurrentTileTimeText.setVisibility(View.VISIBLE);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mTilesTimeScrub.setVisibility(View.VISIBLE);
			}
		} else {
			mLoopingToggle.setVisibility(View.INVISIBLE);
			mCurrentTileTimeText.setVisibility(View.INVISIBLE);
			mTilesTimeScrub.setVisibility(View.GONE);
		}
	}

	/**
	 * Checking the toggle for the stored mode goes through the mediator, which writes the same
	 * mode back. When FUTURE is unsupported, past is checked before hiding, so the stored mode
	 * becomes PAST.
	 */
	private void updatePastFutureButtons() {
		final WSIMapRasterLayerOverlaySettings settings = mWsiApp
		    .getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);

		final Layer layer = settings.getCurrentLayer();

		if (layer != null && LayerTimeDisplayMode.FUTURE.supported(layer, settings)) {
			showPastFutureButtons();
			switch (settings.getCurrentLayerTimeDisplayMode()) {
			case PAST:
				mPastDisplayModeToggle.setChecked(true);
				break;
			case FUTURE:
				mFutureDisplayModeToggle.setChecked(true);
				break;
			default:
				break;
			}
		} else {
			mPastDisplayModeToggle.setChecked(true);
			hidePastFutureButtons();
		}
	}

	private void showTilesUpdatedFailedDialog() {
		mComponentsProvider.getNavigator().showDialog(10001);
	}

	private void showGeoDataUpdatedFaildedDialog() {
		mComponentsProvider.getNavigator().showDialog(10002);
	}

	/**
	 * Retry invalidates the raster layer; cancel passes null and only closes the dialog.
	 */
	private DialogFragmentBuilder createTileUpdateFailedDialogBuilder() {
		final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
		    getActivity(), mComponentsProvider.getNavigator(), 10001);

		builder.setMessage(R.string.failed_get_weather_tiles_mes);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_retry, mTileUpdateFailedDialogOnPositiveBtnClickListener);
		builder.setNegativeButton(R.string.button_cancel, null);

		return builder;
	}

	private DialogFragmentBuilder createGeoDataUpdateFailedDialog() {
		final AlertDialogFragmentBuilder builder = DialogBuildersFactory.createAlertDialogFragmentBuilder(
		    getActivity(), mComponentsProvider.getNavigator(), 10002);

		builder.setMessage(R.string.failed_update_geo_overlay_data_mes);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.button_retry, mGeoDataUpdateFailedDialogOnPositiveBtnClickListener);
		builder.setNegativeButton(R.string.button_cancel, null);

		return builder;
	}

	/**
	 * The touch delegate is built in a posted runnable so that the button's hit rect is measured
	 * first. The rect grows by the padding dimension on each side; for a button at (100, 200, 140,
	 * 240) with padding 10 it becomes (90, 190, 150, 250). It is set on the controls holder, which
	 * holds only one delegate.
	 */
	private void initLegendToggle(final View content) {
		mLegendImage = (ImageView)Ui.viewById(content, R.id.legend_image);
		mLegendButton = (ToggleButton)Ui.viewById(content, R.id.legend_button);
		mFullScreenButton = Ui.viewById(content, R.id.full_screen_button);

		content.post(new Runnable() {
			@Override
			public void run() {
				Rect delegateArea = new Rect();
				mLegendButton.getHitRect(delegateArea);

				final int delegateAreaExtraPadding = content.getContext().getResources()
				    .getDimensionPixelSize(R.dimen.legend_button_delegate_area_extra_padding);

				delegateArea.top -= delegateAreaExtraPadding;
				delegateArea.left -= delegateAreaExtraPadding;
				delegateArea.right += delegateAreaExtraPadding;
				delegateArea.bottom += delegateAreaExtraPadding;

				TouchDelegate touchDelegate = new TouchDelegate(delegateArea, mLegendButton);

				content.findViewById(R.id.fragment_map_controls_holder).setTouchDelegate(touchDelegate);
			}
		});
		setLegendImageGlobalLayoutListener();
		mLegendButton.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Shows or hides the legend image, saves the new state, then recomputes the
				// callout top margin from the legend height.
				mLegendImage.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
				saveLegendToggleState();
				setLegendImageGlobalLayoutListener();
			}
		});
	}

	/**
	 * One-shot listener: the callout top is mMarginTop plus the legend height while the legend is
	 * visible. For example 56 + 120 gives 176. It removes itself after the first layout pass.
	 */
	private void setLegendImageGlobalLayoutListener() {
		mLegendImage.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int calloutTopPadding = mMarginTop;
				if (mLegendImage.getVisibility() == View.VISIBLE) {
					calloutTopPadding += mLegendImage.getHeight();
				}
				setCalloutDialogMargin(mCalloutDialogMarginLeft, calloutTopPadding, mCalloutDialogMarginRight,
				    mCalloutDialogMarginBotton);
				UIUtils.removeOnGlobalLayoutListener(mLegendImage, this);
			}
		});
	}

	/**
	 * The legend image name depends on the unit settings. A name with no drawable resolves to -1,
	 * and the image is then cleared with resource 0. A stored preference value other than HIDE or
	 * SHOW leaves the toggle as it is. setChecked here fires the legend listener when the state
	 * flips, which saves the state again.
	 */
	private void updateLegendToggle() {
		final WSIMapRasterLayerOverlaySettings settings = mWsiApp
		    .getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class, mSettingsMode);

		final Layer layer = settings.getCurrentLayer();
		if (layer != null && layer.isShowLegend()) {
			mLegendButton.setVisibility(View.VISIBLE);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
			    .getApplicationContext());
			final int legendVisibility = prefs.getInt(
			    getResources().getString(R.string.map_legend_toggle_prefs_key), MAP_LEGEND_SHOW);

			final WSIMapMeasurementUnitsSettings measurementUnitsSettings = mWsiApp
			    .getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class, mSettingsMode);
			final String legendImageName = layer.getLegendImageName(measurementUnitsSettings);

			final int legendImageResId = ResourceUtils.getDrawableResourceId(legendImageName, mWsiApp, -1);

			if (legendImageResId != -1) {
				mLegendImage.setImageResource(legendImageResId);
			} else {
				mLegendImage.setImageResource(0);
			}

			switch (legendVisibility) {
			case MAP_LEGEND_HIDE:
				mLegendButton.setChecked(false);
				mLegendImage.setVisibility(View.INVISIBLE);
				break;
			case MAP_LEGEND_SHOW:
				mLegendButton.setChecked(true);
				mLegendImage.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		} else {
			mLegendButton.setVisibility(View.INVISIBLE);
			mLegendImage.setVisibility(View.INVISIBLE);
		}
	}

	private void saveLegendToggleState() {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity()
		    .getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		// commit writes synchronously on the calling thread.
		final int newValue = mLegendButton.isChecked() ? MAP_LEGEND_SHOW : MAP_LEGEND_HIDE;
		editor.putInt(getResources().getString(R.string.map_legend_toggle_prefs_key), newValue);
		editor.commit();
	}

	/**
	 * The map's zoom controls are added only when the device lacks multitouch or no package
	 * manager is available; otherwise the container is hidden.
	 */
	private void initZoomControlls(View content) {
		ViewGroup zoomControlLayout = (ViewGroup)content.findViewById(R.id.zoom_controls);

		final PackageManager packageManager = getActivity().getPackageManager();
		if (packageManager == null || !packageManager.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {
			if (zoomControlLayout != null && mMapView != null) {
				final View zoomControls = mMapView.getZoomControls();
				zoomControlLayout.addView(zoomControls);
			}
		} else {
			if (zoomControlLayout != null) {
				zoomControlLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the release matters. The progress snaps down to a frame boundary and the map jumps to
	 * that frame; for example progress 37 becomes frame 3, progress 30.
	 */
	private void initTilesTimeScrub(final View content) {
		mTilesTimeScrub = (ControllableSeekBar)content.findViewById(R.id.map_control_bar_time_scrub);
		mTilesTimeScrub.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int curentFrame = seekBar.getProgress() / TILE_TIME_SCRUB_PROGRESS_SCALE;
				seekBar.setProgress(curentFrame * TILE_TIME_SCRUB_PROGRESS_SCALE);
				mWsiMap.setActiveRasterLayerTilesFrame(curentFrame);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
	}

	/**
	 * Stores all four values, which the layout listeners reuse, and pushes them to the map view
	 * when one exists.
	 */
	private void setCalloutDialogMargin(int left, int top, int right, int bottom) {
		mCalloutDialogMarginTop = top;
		mCalloutDialogMarginBotton = bottom;
		mCalloutDialogMarginLeft = left;
		mCalloutDialogMarginRight = right;
		if (mMapView != null) {
			mMapView.setCalloutDialogMargins(mCalloutDialogMarginLeft, mCalloutDialogMarginTop,
			    mCalloutDialogMarginRight, mCalloutDialogMarginBotton);
		}
	}

	/**
	 * Requires the fragment view, so it must run after onCreateView. Listeners are registered and
	 * the controls refreshed before the dialog builders are added.
	 */
	private void doStartFragment() {
		mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class,
		    mSettingsMode).registerCurrentLocationChangeListener(this, false);
		mFragmentView.setVisibility(View.VISIBLE);
		mWsiApp.getSettingsManager().getSettings(
		    WSIMapRasterLayerOverlaySettings.class, mSettingsMode).addOnRasterLayerSettingsChangedListener(this);
		mWsiApp.getSettingsManager().getSettings(
		    WSIMapMeasurementUnitsSettings.class, mSettingsMode).addOnMeasurementUnitsChangedListener(this);
		updateMapControls();
		mFragmentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		initDialogBuilders();
	}

	/**
	 * Tolerates a missing view, as when called from removeMapFragment. Unchecking the looping
	 * toggle runs its listener, which stores STATIC for the current layer.
	 */
	private void doStopFragment() {
		if (mMapView != null) {
			mMapView.onPause();
			mMapView.onStop();
		}
		mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class,
		    mSettingsMode).unregisterCurrentLocationChangeListener(this);
		if (mFragmentView != null) {
			UIUtils.removeOnGlobalLayoutListener(mFragmentView, this);
			mFragmentView.setVisibility(View.GONE);
		}
		if (mLoopingToggle != null) {
			mLoopingToggle.setChecked(false);
		}
		mWsiApp.getSettingsManager().getSettings(
		    WSIMapRasterLayerOverlaySettings.class, mSettingsMode).removeOnRasterLayerSettingsChangedListener(this);
		mWsiApp.getSettingsManager().getSettings(
		    WSIMapMeasurementUnitsSettings.class, mSettingsMode).removeOnMeasurementUnitsChangedListener(this);
	}

	/**
	 * Retry for the tile failure dialog; it reloads the raster layer.
	 */
	private final OnClickListener mTileUpdateFailedDialogOnPositiveBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mWsiMap.invalidateRasterLayer();
		}
	};

	/**
	 * Retry for the geo overlay failure dialog; it reloads the geo overlays.
	 */
	private final OnClickListener mGeoDataUpdateFailedDialogOnPositiveBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mWsiMap.invalidateGeoOverlays();
		}
	};

	private void doOnMeasurementUnitsChanged() {
		updateMapControls();
	}

	/**
	 * One-shot listener: the callout bottom margin becomes the control bar height plus the legend
	 * height, for example 48 + 120 = 168. The map padding is set too when a map view exists.
	 */
	private void resolveMapPadding(final View mapcontrolsView, final View legendView) {
		mapcontrolsView.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (mMapView != null) {
					fixMapPadding(mapcontrolsView, legendView);
				}
				setCalloutDialogMargin(mCalloutDialogMarginLeft, mCalloutDialogMarginTop, mCalloutDialogMarginRight,
				    mapcontrolsView.getHeight() + legendView.getHeight());
				UIUtils.removeOnGlobalLayoutListener(mapcontrolsView, this);
			}
		});
	}

	/**
	 * The bottom map padding is the summed height of the control bar and the legend.
	 */
	private void fixMapPadding(final View paddingView, final View legendView) {
		if (!(paddingView.getVisibility() == View.VISIBLE && paddingView.getHeight() == 0)
		    || !(legendView.getVisibility() == View.VISIBLE && legendView.getHeight() == 0)) {
			mMapView.getWSIMap().setMapPadding(0, 0, 0, paddingView.getHeight() + legendView.getHeight());
			return;
		}
		// Both views are visible but not measured yet; retry after the next layout pass.
		paddingView.post(new Runnable() {
			@Override
			public void run() {
				fixMapPadding(paddingView, legendView);
			}
		});
	}

	/**
	 * Only the share and layer buttons lose their backgrounds; both must be ImageButton instances
	 * in the layout for the casts to succeed.
	 */
	private void removeBGForPlayControls(View content) {
		ImageButton shareButton = (ImageButton)content.findViewById(R.id.share_button);
		shareButton.setBackgroundDrawable(null);

		ImageButton layerButton = (ImageButton)content.findViewById(R.id.layer_button);
		layerButton.setBackgroundDrawable(null);
	}
}
