/*
 * Shows a one-time welcome screen before the first-user-experience flow. A boolean in the default
 * shared preferences records that the continue button was pressed; on later openings
 * initializeContent skips the view and navigates straight to FUE_LOCATIONS. The splash image is
 * looked up by resource name at runtime and set only if the app provides one.
 */
package com.belronor.android.weather.ui;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

/**
 * The fragment, which is shown before FUE, and contains
 * information about application.
 */
public class WelcomePageFragment extends WSIAppFragment {
    /**
     * Preference key set to true only when the continue button is pressed.
     */
    private static final String KEY_SCREEN_WAS_SHOWN = "screen_was_shown";

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.WELCOME_PAGE;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_welcome_page;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        super.initializeContent(inflater, contentView);
        // The false default means a first run shows the welcome view.
        if (getPrefs().getBoolean(KEY_SCREEN_WAS_SHOWN, false)) {
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.FUE_LOCATIONS,
                    null, Navigator.NavigationAction.FUE);
        } else {
            initView(contentView);
        }
    }

    private void initView(View contentView) {
        View button = contentView.findViewById(R.id.continue_button_holder);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written with apply (asynchronous) before navigating, so the next
                // opening skips this page.
                getPrefs().edit().putBoolean(KEY_SCREEN_WAS_SHOWN, true).apply();
                mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.FUE_LOCATIONS,
                        null, Navigator.NavigationAction.FUE);
            }
        });

        Resources resources = mWsiApp.getResources();
        // getIdentifier returns 0 when no drawable named "welcomepage" exists, which leaves the
        // layout's own image in place.
        int resId = resources.getIdentifier(
                "welcomepage", "drawable", mWsiApp.getPackageName());

        if (resId > 0) {
            ImageView image = (ImageView) contentView.findViewById(R.id.welcome_splash_image);
            image.setImageResource(resId);
        }
    }

    private SharedPreferences getPrefs() {
        // Uses the host activity's default preferences, so the flag is shared with other code
        // reading the same file.
        return PreferenceManager.getDefaultSharedPreferences(getActivity());
    }
}
