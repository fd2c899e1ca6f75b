package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WeatherAppFragmentWithMap;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ApplicationRootViewHolder;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;

import java.util.Set;

/**
 * Standalone map screen that adds its map child fragment when started. In portrait it offsets the
 * map below the top control bar.
 */
public class MapFragment extends WeatherAppFragmentWithMap
{
    private WSIAppComponentsProvider mComponentsHolder;
    private ApplicationRootViewHolder mRootViewProvider;
    private WSIMapAuxiliaryFragment mMapFragment = null;

    /**
     * Attach to activity.
     *
     * @param activity The associated activity.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The hosting activity must implement both interfaces, otherwise a ClassCastException is
        // thrown.
        mComponentsHolder = (WSIAppComponentsProvider) activity;
        mRootViewProvider = (ApplicationRootViewHolder) activity;
    }

    /**
     * Updates the map view margins for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) 
    {
        // Only a map that doStartFragment added has margins to lay out.
        if (mMapFragment != null)
        {
            layoutForScreenOrientation(newConfig.orientation);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * @return The id of the layout associated with this fragment.
     */
    @Override
    protected int getLayout()
    { 
        return R.layout.fragment_standalone_map;
    }

    /**
     * Initialize the dialog fragment builders.
     */
    @Override
    protected void initDialogBuilders()
    {
        super.initDialogBuilders();
        WSIMasterActivityDialogProvider dialogProvider =
                WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsHolder, getActivity());
        dialogProvider.initDialogFragmentBuilders(getScreenId());
    }

    /**
     * @return The screen ID associated with this fragment.
     */
    @Override
    protected DestinationEndPoint getScreenId()
    {
        return DestinationEndPoint.MAP;
    }

    /**
     * @return True if weather updates should be taken into account.
     */
    @Override
    protected boolean isWeatherUpdatesEnabled()
    {
        // This screen does not react to weather updates.
        return false;
    }

    /**
     * This fragment uses no weather view adapter.
     */
    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content)
    {
        return null;
    }
    
    /**
     * {@inheritDoc}.<br>
     * Starts the map fragment if the current destination is the map or is not a destination with a map.
     */
    @Override
    protected void doStartFragment()
    {
        Set<DestinationEndPoint> destinationWithMap =
                mWsiApp.getSettingsManager().<WSIAppUiSettings> getSettings(WSIAppUiSettings.class).getUITheme()
                        .getDestinationsWithMap();

        DestinationEndPoint curDestination = mComponentsProvider.getNavigator().getCurrentDestination();

        // The map is shown when this is the current screen or when the current destination has no
        // map of its own. This avoids showing two maps.
        if (curDestination == getScreenId() || !destinationWithMap.contains(curDestination))
        {
            mFragmentView.setVisibility(View.VISIBLE);
            mMapFragment = WSIMapAuxiliaryFragment.addMapFragment(getActivity(), 
                    getChildFragmentManager(), R.id.fragment_standalone_map_root, getScreenId(), 
                    WSIAppSettingsMode.MODE_MAP);

            // Margins are applied after the map fragment exists, because the margin code
            // dereferences mMapFragment.
            layoutForScreenOrientation(getResources().getConfiguration().orientation);
        }
    }

    /**
     * {@inheritDoc}.<br>
     * Stop the map fragment.
     */
    @Override
    protected void doStopFragment()
    {
        mFragmentView.setVisibility(View.GONE);
        // The overlap set for portrait is undone so other screens get their normal layout, and a
        // margin task still waiting for the bar's height is dropped so it cannot set it again.
        mRootViewProvider.getRootView().removeCallbacks(mApplyMapViewMarginsRunnable);
        mRootViewProvider.getRootView().setContentHolderOverlappedByControlBarHolder(1, false);
        
        WSIMapAuxiliaryFragment.removeMapFragment(getActivity(), 
                getChildFragmentManager(), mMapFragment);
    }

    /**
     * Applies the map view margins for the given orientation.
     *
     * @param screenOrientation The orientation to apply for map view margins.
     *                          Can be Configuration.ORIENTATION_PORTRAIT or Configuration.ORIENTATION_LANDSCAPE.
     */
    private void layoutForScreenOrientation(int screenOrientation)
    {
        switch (screenOrientation)
        {
        case Configuration.ORIENTATION_LANDSCAPE:
            if (AppConfigInfo.DEBUG)
            {
                Log.d(getClass().getSimpleName(), "onConfigurationChanged: ORIENTATION_LANDSCAPE");
            }
            removeMapViewMargins();
            break;

        case Configuration.ORIENTATION_PORTRAIT:
            if (AppConfigInfo.DEBUG)
            {
                Log.d(getClass().getSimpleName(), "onConfigurationChanged: ORIENTATION_PORTRAIT");
            }
            applyMapViewMargins();
            break;

        default:
            break;
        }
    }

    /**
     * Lets the top control bar overlap the content and sets the map top margin to the bar's height.
     */
    private final Runnable mApplyMapViewMarginsRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mRootViewProvider.getRootView().setContentHolderOverlappedByControlBarHolder(
                    1, true);
            // The top margin equals the bar's height, so the overlapping bar does not cover the
            // top of the map.
            mMapFragment.setMapViewMargin(0, mRootViewProvider.getRootView()
                    .getControlBarHolder(1).getHeight(), 0, 0);
        }
    };

    private void applyMapViewMargins()
    {
        ApplicationRootView rootView = mRootViewProvider.getRootView();
        // A height of 0 means the bar has not been measured yet.
        int topControlBarHeight = rootView.getControlBarHolder(1).getHeight();
        // The bar is not laid out yet, so wait for the next layout pass
        if (topControlBarHeight == 0)
        {
            // Posting defers the work until after the current layout pass, when the bar height is
            // known.
            rootView.post(mApplyMapViewMarginsRunnable);
        }
        else
        {
            mApplyMapViewMarginsRunnable.run();
        }
    }

    private void removeMapViewMargins()
    {
        // In landscape the map has no top offset.
        mMapFragment.setMapViewMargin(0, 0, 0, 0);
    }
}
