/*
 * Shows a list whose first row is the GPS row and whose other rows are the saved stationary
 * locations, and leaves the reaction to taps to subclasses. The list is rebuilt from the locations
 * settings on start and whenever the navigator reports a navigation back to this screen; the
 * fragment listens to the navigator only between onStart and onStop. The edit button toggles the
 * interaction mode, which subclasses can read when a row is tapped; the add button opens location
 * search, passing this screen's id.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of the GPS row (a null entry at position 0) and the saved locations, with optional edit
 * and add buttons; subclasses decide what a tap on a row does. A location added through the
 * search screen comes back here as result 1002.
 */
public abstract class AbstractLocationFragment extends WSIAppFragment implements Navigator.OnNavigationListener {

    /** Interaction mode in which a tap edits the location instead of choosing it. */
    protected static final int INTERACTION_MODE_EDIT = 1;

    /**
     * Read from the settings manager in initializeContent and null before that.
     */
    protected WSIAppLocationsSettings mLocationsSettings;
    /**
     * 0 is the normal mode; the edit button switches between 0 and INTERACTION_MODE_EDIT.
     */
    protected int mInteractionMode;

    /**
     * Shared by the adapter and the click listener, so a list position is an index here; after
     * each updateLocations index 0 holds null.
     */
    private final List<WSILocation> mLocations = new ArrayList<WSILocation>();
    private LocationsAdapter mAdapter;
    private TextView mEditButton;

    @Override
    protected int getLayout() {
        return R.layout.locations_list_view;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        ListView list = (ListView) content.findViewById(R.id.locations_list);
        mAdapter = new LocationsAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 hands the subclass a null location for the GPS row.
                onLocationClick(position, mLocations.get(position));
            }
        });

        mEditButton = (TextView) content.findViewById(R.id.locations_edit);
        mEditButton.setVisibility(hasEditButton() ? View.VISIBLE : View.GONE);
        mEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit mode goes back to 0 and any other value becomes edit mode, so a mode of 2
                // would turn into 1.
                mInteractionMode = mInteractionMode == INTERACTION_MODE_EDIT ? 0 : INTERACTION_MODE_EDIT;
                updateEditButton();
            }
        });
        // Sets the first label to match the starting mode.
        updateEditButton();

        View addButton = content.findViewById(R.id.locations_add);
        addButton.setVisibility(hasAddLocationButton() ? View.VISIBLE : View.GONE);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle(1);
                arguments.putSerializable("location_extorter", getScreenId());
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_SEARCH, arguments,
                        Navigator.NavigationAction.OPEN_VIA_PAGE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Relies on mLocationsSettings and mAdapter set in initializeContent; refreshing here
        // shows changes made while this screen was stopped.
        updateLocations();
        mComponentsProvider.getNavigator().registerNavigationListener(this);
    }

    @Override
    public void onStop() {
        // Mirrors the registration in onStart, so no navigation callback reaches a stopped
        // fragment.
        mComponentsProvider.getNavigator().unregisterNavigationListener(this);
        super.onStop();
    }

    /**
     * Back on this screen: a location added through search (result 1002) returns from here too
     * when {@link #shouldReturnFromPinpoint()}; else the list shows the locations as they are now.
     */
    @Override
    public void onNavigation(DestinationEndPoint destinationEndPoint) {
        // Only a navigation that lands on this screen's own id is handled.
        if (getScreenId() != destinationEndPoint) {
            return;
        }
        Bundle arguments = getArguments();
        // A missing bundle counts as no result, and getInt gives 0 for a missing key, so only an
        // explicit 1002 means a location was added.
        boolean locationAdded = arguments != null && arguments.getInt("screen_result") == 1002;
        if (arguments != null) {
            // Both keys are removed so the same result is not acted on again at the next
            // navigation to this screen.
            arguments.remove("screen_result");
            arguments.remove("action_done");
        }
        // When the subclass asks for it, the back stack is popped with RESULT_OK under
        // screen_result; otherwise the list is reloaded so the new location shows.
        if (locationAdded && shouldReturnFromPinpoint()) {
            Bundle params = new Bundle(1);
            params.putInt("screen_result", Activity.RESULT_OK);
            mComponentsProvider.getNavigator().popBackStack(params);
        } else {
            updateLocations();
        }
    }

    /**
     * Opens the nickname screen for a saved location.
     */
    protected void startEditNicknameLocationScreen(WSILocation location, boolean setAsCurrent, boolean setAsHome) {
        // The location is always marked as not new here; the two flags come straight from the
        // caller.
        Bundle arguments = new Bundle(4);
        arguments.putParcelable("location_key", location);
        arguments.putBoolean("new_location_key", false);
        arguments.putBoolean("location_set_as_current_key", setAsCurrent);
        arguments.putBoolean("location_set_as_home_key", setAsHome);
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME, arguments,
                Navigator.NavigationAction.OPEN_VIA_PAGE);
    }

    protected abstract boolean hasEditButton();

    protected abstract boolean hasAddLocationButton();

    /**
     * @param location the tapped location, null for the GPS row at position 0.
     */
    protected abstract void onLocationClick(int position, WSILocation location);

    /**
     * Whether this screen closes once a location added through search comes back.
     */
    protected abstract boolean shouldReturnFromPinpoint();

    /**
     * Decides which row looks chosen; it is called with null for the GPS row.
     */
    protected abstract boolean isLocationSelected(WSILocation location);

    private void updateEditButton() {
        mEditButton.setText(mInteractionMode == INTERACTION_MODE_EDIT ? R.string.locations_edit_done
                : R.string.locations_edit);
    }

    private void updateLocations() {
        mLocations.clear();
        // The GPS placeholder goes first so row 0 exists even with no saved locations; with two
        // saved locations the list has three rows.
        mLocations.add(null);
        mLocations.addAll(mLocationsSettings.getStationaryLocations());
        // The adapter reads mLocations directly, so it has to be told the data changed.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The rows: the GPS row, then the saved locations, the chosen one marked.
     */
    private class LocationsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mLocations.size();
        }

        @Override
        public WSILocation getItem(int position) {
            return mLocations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, since the list is rebuilt whole on every update.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row may be reused, so every view in it is reset below and nothing from
            // its previous position stays.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(R.layout.fue_locations_list_item, parent, false);
            WSILocation location = getItem(position);
            // No separator above the first row.
            view.findViewById(R.id.location_screen_list_item_separator).setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.location_spec_icon).setVisibility(location == null ? View.VISIBLE : View.GONE);
            ((TextView) view.findViewById(R.id.location_item_alias)).setText(location == null
                    ? getString(R.string.locations_current_location_item) : location.getShortDescription());
            // Set for every row so that a reused view loses an old selection mark.
            view.setActivated(isLocationSelected(location));
            return view;
        }
    }
}
