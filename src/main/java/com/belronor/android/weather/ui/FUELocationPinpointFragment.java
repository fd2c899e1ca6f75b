/*
 * Pinpoint step of the first-run flow. It shows the FUE layout, turns off location saving on
 * start, and adds a continue button. Once handleFragmentStateIfNeeded succeeds, that button makes
 * the pinpointed location both home and current and moves on to the weather notification step.
 */
package com.belronor.android.weather.ui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.weather.R;

public class FUELocationPinpointFragment extends AbstractLocationPinpointFragment {
  @Override
  public void onStart() {
    super.onStart();

    // Assigned after super.onStart(), so any value the base class sets there is overridden for
    // this screen.
    mIsNeedSaveLocation = false;
  }

  @Override
  protected int getLayout() {
    return R.layout.fue_location_pinpoint;
  }

  @Override
  protected DestinationEndPoint getScreenId() {
    return DestinationEndPoint.FUE_LOCATION_PINPOINT;
  }

  @Override
  protected void initializeContent( LayoutInflater inflater, View content ) {
    super.initializeContent( inflater, content );
    initContinueBtn( content );
  }

  @Override
  protected boolean shouldShowDuplicateLocationsDialog(WSILocation location, String nickName, boolean locationNicknameChanged ) {
    boolean res = false;
    for( WSILocation locItem : mLocationSettings.getStationaryLocations() ) {
      if ( locItem.equals( location ) ) {
        // Only the first equal saved location decides: the result is true when the nickname is
        // empty and the location is not the default one. For example, a saved match with nickname
        // "" gives true and with "Home" gives false; no match at all gives false.
        res = TextUtils.isEmpty(nickName) && !location.isDefaultLocation();
        break;
      }
    }

    return res;
  }

  private void initContinueBtn( View content ) {
    View done = content.findViewById( R.id.location_nickname_continue_button_holder );
    done.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        UIUtils.hideSoftKeyboard( view );
        mFragmentStatePreservingNeeded = true;
        if( handleFragmentStateIfNeeded() ) {
          mLocationSettings.setHomeLocation( mLocation );
          mLocationSettings.setStationaryLocationAsCurrent( mLocation );
          mComponentsProvider.getNavigator().navigateTo( DestinationEndPoint.FUE_WEATHER_NOTIFICATION, null,
                  Navigator.NavigationAction.FUE );
        }
      }
    } );
  }
}
