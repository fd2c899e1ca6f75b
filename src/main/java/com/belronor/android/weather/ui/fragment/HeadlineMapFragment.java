/*
 * Shows a full-screen map for a headline item, under a top bar that holds the current location's
 * short description and a back button. While the fragment is shown, the headlines settings mode
 * sits on the settings stack, and the item's raster and geo overlay ids from the arguments select
 * the map's layers. The map child fragment is added on start or resume and removed on pause or
 * stop. The mStarted and mStopped pair makes each addition match exactly one removal. In portrait
 * the map is moved down by the bar's height; in landscape the bar is GONE and the map uses the
 * whole area.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.location.CurrentLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.map.settings.geodata.GeoOverlay;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.util.List;

/**
 * This fragment shows full map with headline layers enabled.
 */
public class HeadlineMapFragment extends WSIAppFragment implements
		CurrentLocationChangeListener, View.OnClickListener {

	private TextView mCurLocationLabel;
	
	/** {@link WSIMapAuxiliaryFragment} instance which provides Map */
	private WSIMapAuxiliaryFragment mMapFragment = null;

	/**
	 * Top bar; it starts INVISIBLE, turns VISIBLE once the portrait margin is applied, and is set
	 * GONE in landscape.
	 */
	private View mTopBarHolder;
	
	/**
	 * Together with mStopped, records whether the map fragment is added; both flip together, so
	 * onStart then onResume adds the map once, and onPause then onStop removes it once.
	 */
	private boolean mStarted;
	
	/** {@inheritDoc} */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		final View view = super.onCreateView(inflater, container, savedInstanceState);
		// The listener stays registered for the life of the view and is removed in onDestroyView.
		mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
				.registerCurrentLocationChangeListener(this, true);
		return view;
	}

	/** {@inheritDoc} */
	@Override
    public void onStart() {
        super.onStart();
        startFragmentIfNecessary();
    }

	/** {@inheritDoc} */
	@Override
    public void onResume() {
        super.onResume();
        startFragmentIfNecessary();
    }

	/** {@inheritDoc} */
	@Override
    public void onPause() {
		// Removes the map before the base pause; the call from onStop then finds mStopped set and
		// does nothing.
		stopFragmentIfNecessary();
        super.onPause();
    }

	/** {@inheritDoc} */
	@Override
    public void onStop() {
		stopFragmentIfNecessary();
        super.onStop();
    }

	/** {@inheritDoc} */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Re-lays the bar and the map margins for the new orientation before the base handling.
		layoutForScreenOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	/** {@inheritDoc} */
	@Override
	public void onDestroyView() {
		mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
				.unregisterCurrentLocationChangeListener(this);
		super.onDestroyView();
	}

	@Override
	protected void doPerformShow() {
		// Pushes the headlines settings mode, the same one passed to addMapFragment, and
		// doPerformHide pops it, so every show must be matched by exactly one hide.
		mWsiApp.getSettingsManager().pushSettingsMode(WSIAppSettingsMode.MODE_HEADLINES);
		
		Bundle args = getArguments();
		// Applies the item's overlay ids from the arguments on every show, after the headlines
		// mode has been pushed.
		initHeadlineLayersSettings(args);
	}

	@Override
	protected void doPerformHide() {
		mWsiApp.getSettingsManager().popSettingsMode();
	}

	/** {@inheritDoc} */
	@Override
	protected void initializeContent(final LayoutInflater inflater, final View content) {
		super.initializeContent(inflater, content);
		
		mTopBarHolder = content.findViewById(R.id.fragment_headline_map_top_bar);
		// INVISIBLE rather than GONE keeps the bar in layout, so its height can be measured before
		// it is revealed.
		mTopBarHolder.setVisibility(View.INVISIBLE);
		
		final View v = content.findViewById(R.id.fragment_headline_map_top_bar_separator);
		final SkinColors skin = getScreenId().getHeaderSkinSettings(
				mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class));
		// Without header skin colors for this screen, the bar and its separator keep their layout
		// colors.
		if(skin != null) {
			mTopBarHolder.setBackgroundColor(skin.color);
			v.setBackgroundColor(skin.separatorColor);
		}

		mCurLocationLabel = (TextView)content.findViewById(R.id.fragment_headline_map_top_bar_location_label);

		// Only the back button is registered, so onClick does nothing but pop the navigator's back
		// stack.
		content.findViewById(R.id.fragment_headline_map_top_bar_back).setOnClickListener(this);
	}

	/** {@inheritDoc} */
	@Override
	protected int getLayout() {
		return R.layout.fragment_headline_map;
	}

	/** {@inheritDoc} */
	@Override
	protected DestinationEndPoint getScreenId() {
		return DestinationEndPoint.HEADLINE_MAP;
	}

	/** {@inheritDoc} */
	@Override
	public void onCurrentLocationChanged(final WSILocation currentLocation) {
		// A null location leaves the label's earlier text in place.
		if (currentLocation != null) {
			mCurLocationLabel.setText(currentLocation.getShortDescription());
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onClick(final View v) {
		mComponentsProvider.getNavigator().popBackStack();
	}
	
	private void startFragmentIfNecessary() {
		if(!mStarted) {
			doStartFragment();
			mStarted = true;
			mStopped = false;
		}
	}
	
	private void stopFragmentIfNecessary() {
		if(!mStopped) {
			doStopFragment();
			mStopped = true;
			mStarted = false;
		}
	}

	private void doStartFragment() {
		// Adds the map under the headlines mode into the content container, dismisses any open geo
		// callout, then sets the margins for the current orientation.
		mMapFragment = WSIMapAuxiliaryFragment.addMapFragment(getActivity(),
				getChildFragmentManager(), R.id.fragment_headline_map_content, 
				getScreenId(), WSIAppSettingsMode.MODE_HEADLINES);
		if (mMapFragment.getWSIMap() != null) {
			mMapFragment.getWSIMap().dismissMapGeoCallout(false);
		}
		layoutForScreenOrientation(getResources().getConfiguration().orientation);
	}
	
	private void doStopFragment() {
		WSIMapAuxiliaryFragment.removeMapFragment(getActivity(),
				getChildFragmentManager(), mMapFragment);
	}
	
	private void layoutForScreenOrientation(int screenOrientation) {
		// Orientations other than portrait and landscape leave the bar and the margins unchanged.
		switch (screenOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (AppConfigInfo.DEBUG) {
				Log.d(getClass().getSimpleName(),
						"onConfigurationChanged: ORIENTATION_PORTRAIT");
			}
			applyMapViewMargins();
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			if (AppConfigInfo.DEBUG) {
				Log.d(getClass().getSimpleName(),
						"onConfigurationChanged: ORIENTATION_LANDSCAPE");
			}
			mTopBarHolder.setVisibility(View.GONE);
			removeMapViewMargins();
			break;
		}
	}
	
	private boolean mStopped;
	
	private void initHeadlineLayersSettings(Bundle args) {
		// A list missing from the arguments (null) leaves that kind of overlay untouched.
		List<String> mapLayers = args.getStringArrayList(
				"headline_item_raster_overlays");
		
		initRasterLayers(mapLayers);

		List<String> geoLayers = args.getStringArrayList(
				"headline_item_geo_overlays");
		initGeoOverlays(geoLayers);
	}

	private void initRasterLayers(List<String> mapLayers) {
		if (mapLayers != null) {
			final WSIMapRasterLayerOverlaySettings overlaySettings =
					mWsiApp.getSettingsManager().getSettings(WSIMapRasterLayerOverlaySettings.class);
			
			// Walks the configured layers in the settings map's own order and makes the first
			// listed one current, so the order of the argument list does not matter: with listed
			// ids [b, a] and configured keys a then b, layer a wins.
			MAP_LAYER_LOOP: for (final String mapLayerId :
									overlaySettings.getMapLayers().keySet()) {
				if (mapLayers.contains(mapLayerId)) {
					overlaySettings.setCurrentMapLayer(overlaySettings.getMapLayers()
							.get(mapLayerId));
					break MAP_LAYER_LOOP;
				}
			}
		}
	}

	private void initGeoOverlays(List<String> geoLayers) {
		if (geoLayers != null) {
			final WSIMapGeoDataOverlaySettings overlaysSettings =
					mWsiApp.getSettingsManager().getSettings(WSIMapGeoDataOverlaySettings.class);
			// Sets every configured overlay: listed ones are enabled with their enabled category,
			// all others are disabled, and an empty list disables them all.
			for (final String id : overlaysSettings.getGeoOverlays().getAllGeoOverlayIdentifiers()) {
				final GeoOverlay geo = overlaysSettings.getGeoOverlays().getGeoOverlay(id);
				if (geoLayers.contains(id)) {
					overlaysSettings.setGeoOverlayEnabled(geo, true,
							overlaysSettings.getEnabledGeoOverlayCategory(geo));
				} else {
					overlaysSettings.setGeoOverlayEnabled(geo, false, null);
				}
			}
		}
	}

	/**
	 * Sets the map's top margin to the measured bar height before revealing the bar, so the bar
	 * appears only after the map sits below it.
	 */
	private final Runnable mApplyMapViewMarginRunnable = new Runnable() {
		@Override
		public void run() {
			mMapFragment.setMapViewMargin(0, mTopBarHolder.getHeight(), 0, 0);
			mTopBarHolder.setVisibility(View.VISIBLE);
		}
	};

	private void applyMapViewMargins() {
		// Height is 0 before the first layout pass; posting to the view defers the margin until
		// the bar has been measured. A bar hidden (GONE) since a landscape start is made INVISIBLE
		// so that it gets that layout pass.
		if (mTopBarHolder.getHeight() == 0) {
			mTopBarHolder.setVisibility(View.INVISIBLE);
			mTopBarHolder.post(mApplyMapViewMarginRunnable);
		} else {
			mApplyMapViewMarginRunnable.run();
		}
	}

	private void removeMapViewMargins() {
		// Clears all margins for landscape, where the bar is GONE.
		mMapFragment.setMapViewMargin(0, 0, 0, 0);
	}

}
