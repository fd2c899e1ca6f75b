/*
 * Overrides the search screen's result handling: a tapped place is passed, flagged as new, to the
 * first-use pinpoint screen with the first-use navigation action.
 */
package com.belronor.android.weather.ui;

import android.os.Bundle;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * The location search in the first-use flow: a chosen place goes on to be pinned and named.
 */
public class FUELocationSearchFragment extends LocationSearchFragment {

    @Override
    public DestinationEndPoint getScreenId() {
        return DestinationEndPoint.FUE_LOCATION_SEARCH;
    }

    @Override
    protected void onSearchResultItemClick(WSILocation newLocation) {
        Bundle arguments = new Bundle(2);
        arguments.putParcelable("location_key", newLocation);
        // True marks the place as not yet saved, unlike the nickname path in
        // AbstractLocationFragment, which passes false.
        arguments.putBoolean("new_location_key", true);
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.FUE_LOCATION_PINPOINT, arguments,
                Navigator.NavigationAction.FUE);
    }
}
