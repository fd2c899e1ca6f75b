/*
 * Phone root view for a photo-background layout, where the drawer is the main page menu. The
 * drawer lists every configured page, then an empty delimiter, then locations, settings, feedback
 * and help, and the console when enabled. Opening the drawer hides the within-bars content and
 * sets the background image. Closing it fades that content back in and re-resolves the background
 * for the current destination. Weather forecast updates also re-resolve the background, and
 * background changes are animated.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppConsoleSettings;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

class PhoneApplicationRootViewPhoto extends PhoneApplicationRootView {

    PhoneApplicationRootViewPhoto(Activity activity,
                                  WSIApp wsiApp,
                                  WSIAppComponentsProvider componentsProvider) {
        super(activity, wsiApp, componentsProvider);
    }

    @Override
    protected void initContent() {
        super.initContent();

        // This runs after the base initContent, so these drawer and control bar changes apply on
        // top of the base setup.
        setControlBarHolderEnabled(2, false);
        // A transparent scrim leaves the content behind the open drawer undimmed.
        getNavigationDrawerController().setScrimColor(Color.TRANSPARENT);
        getNavigationDrawerController().setHeaderIconInsteadOfLabel();
    }

    @Override
    protected void initNavigationDrawerItems() {
        // The page list is read from the UI settings each time the drawer items are built.
        PagesConfigurationHolder pagesConfigurationHolder =
                mWSIApp.getSettingsManager().getSettings(WSIAppUiSettings.class).getPagesConfiguration();
        // Pages are added before the fixed items, so they always come first in the drawer.
        for (PageConfiguration pageConfiguration : pagesConfigurationHolder.getPagesConfiguration()) {
            addNavigationDrawerItem(pageConfiguration, true);
        }

        // Add an empty item as a delimiter
        addNavigationDrawerItem("", null, DestinationEndPoint.INVALID);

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
        addNavigationDrawerItem(R.string.menu_option_help, new NavigationItemCallback() {

            @Override
            public void performAction() {
                mComponentsProvider.getNavigator()
                        .navigateTo(DestinationEndPoint.HELP, null, Navigator.NavigationAction.CLICK_VIA_MENU);
            }
        }, DestinationEndPoint.HELP);
        WSIAppConsoleSettings consoleSettings =
                mWSIApp.getSettingsManager().getSettings(WSIAppConsoleSettings.class);
        // The console entry is optional: it is skipped when the console settings are missing or
        // disabled.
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
    protected int getSettingsButtonIcon() {
        return R.drawable.hamburger_icon;
    }

    @Override
    public int getViewForExternalScreen(final DestinationEndPoint destinationEndPoint) {
        boolean isAdsEnabledForApplication =
                mWSIApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).shouldDisplayAdvertising();
        // The ads test is checked first, so an endpoint that does not require ads skips the bars
        // whenever ads are on.
        if (isAdsEnabledForApplication && !destinationEndPoint.isAdvertisingRequired()) {
            return R.id.application_root_view_content_without_ads_and_bars;
        } else if (destinationEndPoint.isControlBarRequired()) {
            return R.id.application_root_view_content_within_bars;
        } else {
            return R.id.application_root_view_content_without_bars;
        }
    }

    @Override
    protected boolean isBackgroundImageChangeAnimated() {
        return true;
    }

    @Override
    protected void handleWeatherForecastUpdate(WeatherInfo currentWeatherInfo) {
        // The base handles the forecast first. The background is then re-resolved for the current
        // destination so it can follow the new weather, passing true where the drawer-close path
        // passes false.
        super.handleWeatherForecastUpdate(currentWeatherInfo);
        resolveScreenBackground(
                mComponentsProvider.getNavigator().getCurrentDestination(), true);
    }

    @Override
    public void onBeforeNavigationDrawerOpened() {
        super.onBeforeNavigationDrawerOpened();

        // The within-bars content is hidden while the drawer opens, so only the background image
        // shows behind the transparent scrim.
        mContentHolderWithinBarsContainer.setVisibility(View.GONE);
        setBackgroundImage(true, false);
    }

    @Override
    public void onNavigationDrawerClosed() {
        super.onNavigationDrawerClosed();

        // Posting defers the fade and the background update until after the base close handling
        // has finished on this pass.
        post(new Runnable() {
            @Override
            public void run() {
                // The content fades from alpha 0 to 1 over 300 ms. Fill-before applies alpha 0
                // before the animation begins, so the content does not appear fully opaque first.
                final AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                alphaAnimation.setDuration(300);
                alphaAnimation.setFillBefore(true);
                mContentHolderWithinBarsContainer.startAnimation(alphaAnimation);
                // The container was set to GONE when the drawer opened, so it must be made visible
                // again for the fade to be seen.
                mContentHolderWithinBarsContainer.setVisibility(View.VISIBLE);

                // The background is resolved again for whichever destination is current once the
                // drawer is closed.
                resolveScreenBackground(
                        mComponentsProvider.getNavigator().getCurrentDestination(), false);
            }
        });
    }
}
