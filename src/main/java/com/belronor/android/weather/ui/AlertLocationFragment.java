/*
 * Location list used to pick the home location for alerts, with no edit or add buttons. Tapping
 * the GPS row or a pinpointed location sets it as home and pops back with RESULT_OK. Any other
 * location opens the nickname edit screen first. When that screen returns with its done arguments,
 * onNavigation sets the returned location as home and pops back the same way.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.os.Bundle;

import com.belronor.android.framework.app.settings.location.LocationUtils;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;

public class AlertLocationFragment extends AbstractLocationFragment {

    @Override
    public DestinationEndPoint getScreenId() {
        return DestinationEndPoint.ALERT_LOCATION;
    }

    @Override
    protected boolean hasEditButton() {
        return false;
    }

    @Override
    protected boolean hasAddLocationButton() {
        return false;
    }

    @Override
    protected void onLocationClick(int position, WSILocation location) {
        // The GPS row is a null location at position 0, so setHomeLocation receives null for it
        // here.
        if( ( null == location && 0 == position )
            || LocationUtils.isLocationPinpointed( getActivity(), location ) ) {
            mLocationsSettings.setHomeLocation(location);
            Bundle params = new Bundle( 1 );
            params.putInt( "screen_result", Activity.RESULT_OK );
            mComponentsProvider.getNavigator().popBackStack( params );
        }
        else {
            startEditNicknameLocationScreen(location, false, true);
        }
    }

    @Override
    protected boolean shouldReturnFromPinpoint() {
        return false;
    }

    @Override
    protected boolean isLocationSelected( WSILocation location ) {
        // Selection follows the home location, not the current one: the GPS row is checked when
        // GPS is set as home.
        return  (null == location && mLocationsSettings.isGPSLocationSetAsHome())
                || mLocationsSettings.isHomeLocation(location);
    }

    @Override
    public void onNavigation(DestinationEndPoint endPoint) {
        // Matches the arguments LocationNicknameFragment pops back with: action_done true plus a
        // location_key parcelable. Any other navigation is left to the base class.
        if ( getScreenId() == endPoint
                && null != getArguments()
                && getArguments().getBoolean( "action_done", false )
                && null != getArguments().getParcelable( "location_key" ) ) {
            WSILocation location = getArguments().getParcelable( "location_key" );
            mLocationsSettings.setHomeLocation(location);
            Bundle params = new Bundle( 1 );
            params.putInt( "screen_result", Activity.RESULT_OK );
            mComponentsProvider.getNavigator().popBackStack( params );
        }
        else {
            super.onNavigation(endPoint);
        }
    }
}
