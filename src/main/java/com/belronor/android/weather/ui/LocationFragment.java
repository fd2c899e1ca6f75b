/*
 * Location list for choosing the current location, with edit and add buttons. In edit mode a tap
 * opens the nickname edit screen. Otherwise the GPS row or the tapped stationary location becomes
 * current, and the screen pops back with RESULT_OK.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.os.Bundle;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.ObjUtils;

public class LocationFragment extends AbstractLocationFragment {

  @Override
  public DestinationEndPoint getScreenId() {
    return DestinationEndPoint.LOCATIONS;
  }

  @Override
  public void onStart() {
    super.onStart();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  protected boolean hasEditButton() {
    return true;
  }

  @Override
  protected boolean hasAddLocationButton() {
    return true;
  }

  @Override
  protected void onLocationClick( int position, WSILocation location ) {
    if( INTERACTION_MODE_EDIT == mInteractionMode ) {
      startEditNicknameLocationScreen( location, false, false );
    }
    else {
      // The GPS row is the null entry at position 0; it switches to GPS instead of a stationary
      // location.
      if( null == location && 0 == position ) {
        mLocationsSettings.setGPSLocationAsCurrent();
      }
      else {
        mLocationsSettings.setStationaryLocationAsCurrent( location );
      }

      Bundle params = new Bundle( 1 );
      params.putInt( "screen_result", Activity.RESULT_OK );
      mComponentsProvider.getNavigator().popBackStack( params );
    }
  }

  @Override
  protected boolean shouldReturnFromPinpoint() {
    return true;
  }

  @Override
  protected boolean isLocationSelected( WSILocation location ) {
    // Selection follows the current location, unlike the home-based check on the alert screen.
    return ( null == location && mLocationsSettings.isGPSLocationSetAsCurrent() ) ||
            ObjUtils.equals( mLocationsSettings.getCurrentLocation(), location );
  }
}
