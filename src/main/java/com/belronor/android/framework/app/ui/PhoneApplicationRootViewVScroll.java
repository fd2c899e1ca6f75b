/*
 * Phone root view for a vertically scrolling layout, pairing a scrollable navigation bar of
 * configured pages with a small drawer. The portrait layout is forced in every orientation, and
 * the drawer header and menu button use icons instead of labels. The drawer offers locations,
 * settings and feedback, plus the console if enabled. Positions selected on the navigation bar map
 * to the page list that initContent loads. That list has to be in place before the bar's listener
 * fires.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppConsoleSettings;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.widget.ScrollableNavigationBar;

import java.util.List;

class PhoneApplicationRootViewVScroll extends PhoneApplicationRootView implements ScrollableNavigationBar.OnSelectionChangedListener {

    /**
     * Filled in initContent before the listener is registered; the selection handler indexes into
     * it.
     */
    private List<PageConfiguration> mPageConfiguration;

    PhoneApplicationRootViewVScroll(Activity activity,
                                    WSIApp wsiApp,
                                    WSIAppComponentsProvider componentsProvider) {
        super(activity, wsiApp, componentsProvider);
    }

    @Override
    protected void initContent() {
        super.initContent();

        getNavigationDrawerController().setHeaderIconInsteadOfLabel();
        // The navigation bar shows the configured pages; a selection is an index into them.
        mPageConfiguration = getPagesConfiguration();
        // Registering after the assignment guarantees that onSelectionChanged sees the loaded
        // list.
        getNavigationBar().setOnSelectionChangedListener(this);
    }

    @Override
    protected void initLayoutForScreenOrientation(int screenOrientation) {
        // We should use only portrait layout always for landscape screen orientation in case of V scrollable view.
        super.initLayoutForScreenOrientation(Configuration.ORIENTATION_PORTRAIT);
    }

    @Override
    protected void initMenuButton() {
        super.initMenuButton();

        // The menu button shows the settings icon rather than a label.
        mMenuButton.setMenuIconInsteadOfLabel();
        mMenuButton.setMenuButtonIcon(R.drawable.settingsbutn);
        // The badge stays hidden, because updateHeadlineBadgeVisibility below never changes it.
        mMenuButton.setHeadlineBadgeVisible(View.INVISIBLE);
    }

    @Override
    public int getViewForExternalScreen(final DestinationEndPoint destinationEndPoint) {
        // The advertising setting is looked up on every call instead of being cached.
        boolean isAdsEnabledForApplication =
                mWSIApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).shouldDisplayAdvertising();
        // The ads branch takes priority: when ads are on and the endpoint does not require ads,
        // bar requirements are not consulted at all.
        if (isAdsEnabledForApplication && !destinationEndPoint.isAdvertisingRequired()) {
            return R.id.application_root_view_content_without_ads_and_bars;
        } else if (destinationEndPoint.isControlBarRequired() || destinationEndPoint.isNavigationControlRequired()) {
            return R.id.application_root_view_content_within_bars;
        } else {
            return R.id.application_root_view_content_without_bars;
        }
    }

    @Override
    public int getLogoResourceId(DestinationEndPoint destinationEndPoint) {
        // The map endpoint uses the fixed left logo; all other endpoints use the station config
        // logo.
        return destinationEndPoint == DestinationEndPoint.MAP ? R.drawable.leftlogo : mWSIApp.getStationConfig().logo;
    }

    @Override
    protected void initNavigationDrawerItems() {
        // The configured pages are not drawer items here, because they appear on the navigation
        // bar. The drawer holds only these fixed entries, in this order.
        addNavigationDrawerItem(R.string.locations_title, new NavigationItemCallback() {
            @Override
            public void performAction() {
                mComponentsProvider.getNavigator().navigateTo(
                        DestinationEndPoint.LOCATIONS, null, Navigator.NavigationAction.CLICK_VIA_MENU);
            }
        }, DestinationEndPoint.LOCATIONS);
        addNavigationDrawerItem(R.string.menu_option_settings, new NavigationItemCallback() {
            @Override
            public void performAction() {
                startSettingsScreen();
            }
        }, DestinationEndPoint.SETTINGS_OTHER);
        addNavigationDrawerItem(R.string.help_screen_header_feedback, new NavigationItemCallback() {
            @Override
            public void performAction() {
                startFeedBackScreen();
            }
        }, DestinationEndPoint.FEEDBACK);
        WSIAppConsoleSettings consoleSettings =
                mWSIApp.getSettingsManager().getSettings(WSIAppConsoleSettings.class);
        // The console item requires non-null console settings that report enabled.
        if (consoleSettings != null && consoleSettings.getEnabled()) {
            addNavigationDrawerItem(R.string.wsi_console, new NavigationItemCallback() {
                @Override
                public void performAction() {
                    startConsoleScreen();
                }
            }, DestinationEndPoint.CONSOLE);
        }
    }

    @Override
    protected void updateHeadlineBadgeVisibility(DestinationEndPoint destinationEndPoint) {
        // Do nothing, headline badge is unused
    }

    @Override
    public void onSelectionChanged(int newPosition) {
        // Try to navigate to chosen screen
        if (newPosition >= 0 && newPosition < mPageConfiguration.size()) {
            mComponentsProvider.getNavigator().navigateTo(
                    mPageConfiguration.get(newPosition).getPageEndPoint(), null, Navigator.NavigationAction.CLICK_VIA_MENU);
        }
    }
}
