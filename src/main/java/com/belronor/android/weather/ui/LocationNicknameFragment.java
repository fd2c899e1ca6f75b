/*
 * Nickname entry screen built on the pinpoint base class. Its done button pops back with
 * action_done true and the edited location under location_key, the arguments
 * AlertLocationFragment.onNavigation looks for.
 */
package com.belronor.android.weather.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

public class LocationNicknameFragment extends AbstractLocationPinpointFragment {

  @Override
  protected int getLayout() {
    return R.layout.location_nickname_view;
  }

  @Override
  protected DestinationEndPoint getScreenId() {
    return DestinationEndPoint.LOCATION_NICKNAME;
  }

  @Override
  protected void initializeContent( LayoutInflater inflater, View content ) {
    super.initializeContent( inflater, content );
    initDoneBtn( content );
  }

  private void initDoneBtn( View content ) {
    View done = content.findViewById( R.id.location_nickname_view_done );
    done.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        mFragmentStatePreservingNeeded = true;
        // Pops back only when handleFragmentStateIfNeeded returns true after the preserve flag is
        // raised; otherwise the user stays on this screen.
        if( handleFragmentStateIfNeeded() ) {
          Bundle navParam = new Bundle();
          navParam.putBoolean( "action_done", true );
          navParam.putParcelable( "location_key", mLocation );
          mComponentsProvider.getNavigator().popBackStack( navParam );
        }
      }
    } );
  }
}
