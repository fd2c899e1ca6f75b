/*
 * First-run variant of the other-settings screen. It reuses the parent's content, hides the alert
 * location list and the station reset section, and shows the home location in its title. The done
 * button marks the first user experience flow as passed and then navigates home. Home location
 * updates refresh the title.
 */
package com.belronor.android.weather.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.fragment.OtherSettingsFragment;

public class FUEWeatherNotification extends OtherSettingsFragment {

  @Override
  protected DestinationEndPoint getScreenId() {
    return DestinationEndPoint.FUE_WEATHER_NOTIFICATION;
  }

  @Override
  protected int getLayout() {
    return R.layout.fue_weather_notification;
  }

  @Override
  protected void initializeContent( LayoutInflater inflater, View content ) {
    super.initializeContent( inflater, content );
    // hide alert location list in FUE mode
    content.findViewById( R.id.alert_location_content_container ).setVisibility( View.GONE );
    // Runs after super.initializeContent, so the inherited views exist before the title and done
    // button are set up.
    initView( content );

    //hide station reset in FUE mode
    content.findViewById( R.id.settings_station_reset_container ).setVisibility( View.GONE );
    content.findViewById( R.id.settings_station_reset_header ).setVisibility( View.GONE );
  }

  @Override
  protected void handleHomeLocationUpdate() {
    WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings( WSIAppLocationsSettings.class );
    initScreenTitle( getView(), locationsSettings );
  }

  private void initView( View rootView ) {
    WSIAppLocationsSettings locationsSettings = mWsiApp.getSettingsManager().getSettings( WSIAppLocationsSettings.class );
    View done = rootView.findViewById( R.id.location_nickname_continue_button_holder );
    done.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View v ) {
        // Setting this flag ends the first-run sequence that FUELocationsFragment and
        // FUELocationPinpointFragment lead into.
        mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).setFirstUserExperienceFlowPassed();
        mComponentsProvider.getNavigator().navigateTo( DestinationEndPoint.HOME, null,
                Navigator.NavigationAction.FUE );
      }
    } );

    initScreenTitle( rootView, locationsSettings );
  }

  private void initScreenTitle( View rootView, WSIAppLocationsSettings locationsSettings ) {
    TextView locationTitle = ( TextView )rootView.findViewById( R.id.weather_notification_location_title );
    WSILocation homeLocation = locationsSettings.getHomeLocation();
    // A named home location comes first. With none, but GPS set as home, the title shows the
    // searching string; with neither, the title text is left as it was.
    if ( null != homeLocation ) {
      locationTitle.setText( homeLocation.getShortDescription() );
    }
    else if ( locationsSettings.isGPSLocationSetAsHome() ) {
      locationTitle.setText( R.string.searching );
    }
  }

}
