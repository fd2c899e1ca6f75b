/*
 * Builds the first-run location choice screen as a hand-built list plus an add button that opens
 * location search. The list's first row is the device's current GPS location and the remaining
 * rows are the saved stationary locations. Picking the GPS row checks whether device location is
 * on and, from Android M, whether runtime permission is granted. It then asks for permission,
 * shows the location-disabled dialog, or sets GPS as current and moves to the weather notification
 * step. Picking a saved row makes it home and current and opens the pinpoint screen; two alert
 * dialogs are registered with the navigator by id.
 */
package com.belronor.android.weather.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.PermissionUtils;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

public class FUELocationsFragment extends WSIAppFragment {
    /**
     * Loaded in initializeContent and null before then; setListAdapter and onLocationClick both
     * read it.
     */
    protected WSIAppLocationsSettings mLocationsSettings;

    /**
     * Request code matched in onRequestPermissionsResult. As a byte it must stay within -128..127,
     * so 122 is close to the largest value this type can hold.
     */
    private static final byte PERMISSION_REQUEST_GPS = 122;
    /**
     * Delay in milliseconds, passed to Handler.postDelayed before the permission-settings dialog
     * is shown.
     */
    private static final byte PERMISSION_DIALOG_DELAY_DURATION = 10;
    private ViewGroup mLocationsList;
    private TextView mLocationAdd;
    private LocationAdapter mAdapter;

    @Override
    protected int getLayout() {
        return R.layout.fue_locations_list_view;
    }


    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent( inflater, content );

        // Must be assigned before setListAdapter, which reads the saved stationary locations from
        // it. mLocationsList is also looked up first, because the adapter fills that container.
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings( WSIAppLocationsSettings.class );
        mLocationsList = Ui.viewById( content, R.id.locations_list );
        setListAdapter();

        mLocationAdd = Ui.viewById( content, R.id.locations_add );
        mLocationAdd.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                UIUtils.hideSoftKeyboard( mLocationsList );
                mComponentsProvider.getNavigator().navigateTo( DestinationEndPoint.FUE_LOCATION_SEARCH, null,
                        Navigator.NavigationAction.FUE );
            }
        } );

        final View fillerView = content.findViewById( R.id.locations_selection_filler );
        content.getViewTreeObserver().addOnGlobalLayoutListener( new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed, so this runs on every layout pass and switches
                // the add button between two styles by filler height. At 2 px or less it gets the
                // centred 16 style on the nav-bar background; anything taller gets the
                // left-aligned 13 style in black on a transparent background.
                if(fillerView.getHeight() <= 2) {//is initial height
                    mLocationAdd.setBackgroundResource( R.color.fue_nav_bar_background );
                    mLocationAdd.setGravity( Gravity.CENTER | Gravity.CENTER_VERTICAL );
                    mLocationAdd.setTextAppearance( mWsiApp, R.style.textNormal16 );
                    mLocationAdd.setTextColor( mWsiApp.getResources().getColor( R.color.fue_screen_location_text_color ) );
                }
                else{//is changed height
                    mLocationAdd.setBackgroundResource( R.color.fue_items_background_transparent );
                    mLocationAdd.setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
                    mLocationAdd.setTextAppearance( mWsiApp, R.style.textNormal13 );
                    mLocationAdd.setTextColor( mWsiApp.getResources().getColor( android.R.color.black) );
                }
            }
        });
    }

    @Override
    public DestinationEndPoint getScreenId() {
        return DestinationEndPoint.FUE_LOCATIONS;
    }

    @Override
    protected void initDialogBuilders() {
        // The ids 10036 and 10047 tie each builder to later showDialog calls, and the same id is
        // also passed into each builder, so these places must change together.
        mComponentsProvider.getNavigator().addDialogBuilder( createLocationServiceDisabled(), 10036, getScreenId() );
        mComponentsProvider.getNavigator().addDialogBuilder( createPermissionLocationDisabledBuilder(), 10047, getScreenId() );
    }

    protected void onLocationClick( int position, WSILocation location ) {
        // A null location means the GPS row at position 0, as built by setListAdapter.
        if (location == null) {
            boolean isGPSAvailable = LocationUtils.isGpsEnabled(getContext());
            // Before Android M, location permission is granted at install time, so only the GPS
            // switch is checked there.
            boolean isGPSPermited = true;
            if (PermissionUtils.isAndroidM()) {
                isGPSPermited = PermissionUtils.isLocationPermissionsGranted(getContext());
            }
            // The order of these branches matters: a missing permission is asked for before the
            // disabled-GPS dialog. With GPS off and permission denied, the user first sees the
            // permission prompt, and after a grant onRequestPermissionsResult shows dialog 10036.
            if (isGPSAvailable && isGPSPermited) {
                //User's current location is home location
                mLocationsSettings.setHomeLocation(null);
                mLocationsSettings.setGPSLocationAsCurrent();
                mComponentsProvider.getNavigator().navigateTo( DestinationEndPoint.FUE_WEATHER_NOTIFICATION, null,
                        Navigator.NavigationAction.FUE );
            } else if (!isGPSPermited) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_GPS);
            } else if (!isGPSAvailable) {
                mComponentsProvider.getNavigator().showDialog(10036);
            }
        } else {
            // A saved location becomes both home and current before the pinpoint screen opens with
            // it; the two false flags go to that screen under their argument keys.
            mLocationsSettings.setHomeLocation(location);
            mLocationsSettings.setStationaryLocationAsCurrent(location);

            Bundle params = new Bundle(3);
            params.putParcelable("location_key", location);
            params.putBoolean("new_location_key", false);
            params.putBoolean("location_set_as_home_key", false);
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.FUE_LOCATION_PINPOINT, params,
                    Navigator.NavigationAction.FUE);
        }
    }

    @Override
    protected int getViewForBackground() {
        return R.id.location_list_view_root;
    }

    @Override
    public int getBackgroundDrawableResID() {
        return R.drawable.startup_background;
    }

    private DialogFragmentBuilder createLocationServiceDisabled() {
        AlertDialogFragmentBuilder builder =
                DialogBuildersFactory.createAlertDialogFragmentBuilder(getActivity(), mComponentsProvider.getNavigator(), 10036);
        builder.setMinSize( mWsiApp.getResources().getDimensionPixelSize( R.dimen.confirm_exit_dialog_width ),
                mWsiApp.getResources().getDimensionPixelSize( R.dimen.confirm_exit_dialog_height ) );
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.android_device_settings_location_disabled);
        builder.setMessage(R.string.android_location_disabled_message);
        // Not cancelable, so the dialog closes only through its buttons; the positive one opens
        // the system location-source settings.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.android_device_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        builder.setNegativeButton(R.string.android_location_disabled_dialog_cancel, null);
        return builder;
    }

    private void setListAdapter() {
        List<WSILocation> allLocations = new ArrayList<WSILocation>();
        // The null entry stands for the current GPS location and must stay first, because
        // onLocationClick and initView both treat null as that row.
        allLocations.add( null );
        allLocations.addAll( mLocationsSettings.getStationaryLocations() );
        mAdapter = new LocationAdapter( mLocationsList, allLocations );
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] is read, which is ACCESS_FINE_LOCATION given the order of the
            // array requested in onLocationClick. An empty array falls into the denial branch.
            case PERMISSION_REQUEST_GPS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // As in onLocationClick, the permission alone is not enough without device location.
                    if (!LocationUtils.isGpsEnabled(getContext())) {
                        mComponentsProvider.getNavigator().showDialog(10036);
                        return;
                    }
                    // Same outcome as a permitted GPS tap in onLocationClick: home is set to null,
                    // GPS becomes current, and the weather notification step opens.
                    mLocationsSettings.setHomeLocation(null);
                    mLocationsSettings.setGPSLocationAsCurrent();
                    mComponentsProvider.getNavigator().navigateTo( DestinationEndPoint.FUE_WEATHER_NOTIFICATION, null,
                            Navigator.NavigationAction.FUE );

                } else {
                    // Dialog 10047 is posted on a Handler after PERMISSION_DIALOG_DELAY_DURATION
                    // ms instead of being shown inside this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mComponentsProvider.getNavigator().showDialog(10047);
                        }
                    }, PERMISSION_DIALOG_DELAY_DURATION);
                }
            }
        }
    }

    /**
     * Fills a plain ViewGroup with one inflated row per entry instead of using an AdapterView; the
     * whole list is built once, in the constructor.
     */
    private class LocationAdapter {
        private final ViewGroup mContainer;
        private final List<WSILocation> mLocations;

        private LocationAdapter( ViewGroup container, List<WSILocation> locations ) {
            mLocations = locations;
            mContainer = container;
            // Clears the container first, so building a new adapter replaces the rows rather than
            // appending to them.
            container.removeAllViews();
            initViews( LayoutInflater.from( getContext() ) );
        }

        private void initViews( LayoutInflater inflater ) {
            for( int idx = 0; idx < mLocations.size(); idx++ ) {
                WSILocation location = mLocations.get( idx );
                View view = inflater.inflate( R.layout.fue_locations_list_item, null );
                if(idx == 0) {// remove separator for first item
                    view.findViewById( R.id.location_screen_list_item_separator ).setVisibility( View.GONE );
                }
                initView( view, location );
                // The click listener goes on the description child, not the whole row. It captures
                // the row's index and location for onLocationClick.
                setOnClickItemListener( view.findViewById( R.id.location_item_desc ), location, idx );
                mContainer.addView( view );
            }
        }

        private View initView( View view, WSILocation location ) {
            boolean isCurrentLocationGPS = ( null == location );
            // Saved rows show getShortDescription(). The null GPS row shows the current-location
            // string and is the only row whose special icon is visible.
            String text = !isCurrentLocationGPS ? location.getShortDescription() : getString( R.string.locations_current_location_item );

            View specIcon = view.findViewById( R.id.location_spec_icon );
            specIcon.setVisibility( isCurrentLocationGPS ? View.VISIBLE : View.GONE );

            TextView itemAliasTx = Ui.viewById( view, R.id.location_item_alias );
            itemAliasTx.setText( text );

            return null;
        }

        private void setOnClickItemListener( View item, final WSILocation location, final int position ) {
            item.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    onLocationClick(position, location);
                }
            } );
        }
    }

    private DialogFragmentBuilder createPermissionLocationDisabledBuilder() {
        // Permission-denied dialog, not cancelable; its positive button opens the app's permission
        // settings through PermissionUtils.
        AlertDialogFragmentBuilder builder =
                DialogBuildersFactory.createAlertDialogFragmentBuilder(getActivity(), mComponentsProvider.getNavigator(), 10047);
        builder.setTitle(R.string.android_permission_dialog_location_title);
        builder.setMessage(R.string.android_permission_dialog_location_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.android_permission_dialog_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.openPermissionSettings(getActivity());
            }
        });
        builder.setNegativeButton(R.string.android_permission_dialog_cancel, null);
        return builder;
    }
}
