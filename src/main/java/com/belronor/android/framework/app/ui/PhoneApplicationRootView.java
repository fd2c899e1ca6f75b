/*
 * Builds the phone layout from one inflated resource and wires its parts together. The navigation
 * bar lists the configured pages, the menu button toggles the navigation drawer, and subclasses
 * fill the drawer in initNavigationDrawerItems. Each destination shown updates the logo, the
 * headline badge, the background picture and the bar's selection. An inner controller, registered
 * only while the view is attached, rebuilds the headline panel on each headline update and passes
 * weather updates to the handleWeatherForecastUpdate hook.
 */
package com.belronor.android.framework.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.ExpandablePanel;
import com.belronor.android.framework.app.ui.widget.HeadlineItemAdapterSwipeable;
import com.belronor.android.framework.app.ui.widget.MenuButton;
import com.belronor.android.framework.app.ui.widget.SwipeLayout;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerController;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerItem;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationItemCallback;
import com.belronor.android.framework.app.weather.WeatherDataProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.widget.ScrollableNavigationBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The phone root view: a control bar with the menu button and the logo, a navigation bar with the
 * configured pages, the containers for the screens, the ad strip, the background picture and the
 * navigation drawer, and the headline panel under the top bar. Subclasses choose the drawer items
 * and the container of each screen.
 */
abstract class PhoneApplicationRootView extends ApplicationRootView {

    protected final Activity mActivity;
    protected final WSIApp mWSIApp;
    protected final WSIAppComponentsProvider mComponentsProvider;
    protected MenuButton mMenuButton;
    protected View mContentHolderWithinBarsContainer;

    /**
     * Filled by subclasses through addNavigationDrawerItem while initNavigationDrawerItems runs.
     */
    private final List<NavigationDrawerItem> mNavigationDrawerItems = new ArrayList<NavigationDrawerItem>();
    private NavigationDrawerController mNavigationDrawerController;
    private ScrollableNavigationBar mNavigationBar;
    private ImageView mBackgroundView;
    private ImageView mLogoView;
    private ExpandablePanel mHeadlinePanel;
    private ViewGroup mHeadlineRows;
    private HeadlineItemAdapterSwipeable mHeadlineItemAdapter;
    /**
     * One instance for the whole life of the view, so the listener removed on detach is the same
     * object that was added on attach.
     */
    private final HeadlinePanelController mHeadlinePanelController = new HeadlinePanelController();

    PhoneApplicationRootView(Activity activity, WSIApp wsiApp, WSIAppComponentsProvider componentsProvider) {
        super(activity);
        mActivity = activity;
        mWSIApp = wsiApp;
        mComponentsProvider = componentsProvider;
        // These overridable steps, initNavigationDrawerItems among them, run while this
        // constructor executes, before a subclass's own field initializers. Overrides must not
        // rely on those fields.
        initLayoutForScreenOrientation(getResources().getConfiguration().orientation);
        initContent();
    }

    /**
     * Inflates the layout; in landscape the navigation bar is left out to leave the height to the
     * screens.
     */
    protected void initLayoutForScreenOrientation(int screenOrientation) {
        // The old layout is cleared first, so calling this again replaces the views instead of
        // stacking a second copy. The views found by initContent then belong to the removed layout
        // until initContent runs again.
        removeAllViews();
        LayoutInflater.from(getContext()).inflate(R.layout.application_root_view, this);
        // Only holder 2 is switched here; holder 1 and its spacer keep their state.
        setControlBarHolderEnabled(2, screenOrientation != Configuration.ORIENTATION_LANDSCAPE);
    }

    protected void initContent() {
        mContentHolderWithinBarsContainer = findViewById(R.id.application_root_view_content_within_bars_container);
        mBackgroundView = (ImageView) findViewById(R.id.application_root_view_background);
        mLogoView = (ImageView) findViewById(R.id.application_root_view_logo);
        mNavigationBar = (ScrollableNavigationBar) findViewById(R.id.application_root_view_control_bar_holder_2);
        mNavigationBar.setPages(getPagesConfiguration());

        mMenuButton = new MenuButton(getContext());
        ((ViewGroup) findViewById(R.id.application_root_view_menu_button_holder)).addView(mMenuButton);
        // Must follow the creation above, since it sets the icon and the click handling on
        // mMenuButton.
        initMenuButton();

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.application_root_view_drawer);
        // The item list is handed over while still empty. initNavigationDrawerItems fills it only
        // after the controller and the drawer listener are set up.
        mNavigationDrawerController = new NavigationDrawerController(drawerLayout, mNavigationDrawerItems,
                mWSIApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class));
        mNavigationDrawerController.setHeaderLabel(mWSIApp.getStationConfig().name);
        mNavigationDrawerController.setHeaderIcon(mWSIApp.getStationConfig().logo);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                // A drag that starts from the closed state counts as an opening, so the hook runs
                // for a swipe as well as for the menu button. A drag that starts with the drawer
                // open is a close and is skipped.
                if (newState == DrawerLayout.STATE_DRAGGING && !mNavigationDrawerController.isDrawerOpen()) {
                    onBeforeNavigationDrawerOpened();
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                onNavigationDrawerClosed();
            }
        });
        initNavigationDrawerItems();
        // The main picture, with no fade, for the first layout.
        setBackgroundImage(true, false);

        // Headline listeners are added only on attach, which comes after construction, so
        // showHeadlines finds these views already set.
        mHeadlinePanel = (ExpandablePanel) findViewById(R.id.headline_panel);
        mHeadlineRows = (ViewGroup) findViewById(R.id.headline_panel_content);
        // hidden under the top bar until headlines come
        mHeadlinePanel.setTranslationY(-getResources().getDimensionPixelSize(R.dimen.headline_bar_collapsed_height));
        mHeadlineItemAdapter = new HeadlineItemAdapterSwipeable(getContext(), mHeadlinePanelController,
                mHeadlinePanelController);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Added on attach and removed on detach, so the managers stop calling a view that has left
        // the window.
        mWSIApp.getHeadlinesManager().registerHeadlinesUpdatesListener(mHeadlinePanelController);
        mWSIApp.getWeatherDataProvider().registerListener(mHeadlinePanelController);
    }

    @Override
    protected void onDetachedFromWindow() {
        mWSIApp.getHeadlinesManager().unregisterHeadlinesUpdatesListener(mHeadlinePanelController);
        mWSIApp.getWeatherDataProvider().unregisterListener(mHeadlinePanelController);
        super.onDetachedFromWindow();
    }

    protected void initMenuButton() {
        mMenuButton.setMenuButtonIcon(getSettingsButtonIcon());
        mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works as a toggle: an open drawer is closed. Otherwise the hook runs first, so
                // subclasses can update before the drawer shows.
                if (mNavigationDrawerController.isDrawerOpen()) {
                    mNavigationDrawerController.closeDrawer();
                } else {
                    onBeforeNavigationDrawerOpened();
                    mNavigationDrawerController.openDrawer();
                }
            }
        });
    }

    protected abstract void initNavigationDrawerItems();

    protected int getSettingsButtonIcon() {
        return R.drawable.settingsbutn;
    }

    protected NavigationDrawerController getNavigationDrawerController() {
        return mNavigationDrawerController;
    }

    protected ScrollableNavigationBar getNavigationBar() {
        return mNavigationBar;
    }

    /**
     * Fetched from the settings manager on every call, not cached.
     */
    protected List<PageConfiguration> getPagesConfiguration() {
        return mWSIApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getPagesConfiguration().getPagesConfiguration();
    }

    protected void addNavigationDrawerItem(int nameResId, NavigationItemCallback callback,
                                           DestinationEndPoint destinationEndPoint) {
        addNavigationDrawerItem(getContext().getString(nameResId), callback, destinationEndPoint);
    }

    protected void addNavigationDrawerItem(String name, NavigationItemCallback callback,
                                           DestinationEndPoint destinationEndPoint) {
        mNavigationDrawerItems.add(new NavigationDrawerItem(name, callback, destinationEndPoint));
    }

    /**
     * Adds a configured page; with {@code opensPage} the item navigates to it.
     */
    protected void addNavigationDrawerItem(final PageConfiguration pageConfiguration, boolean opensPage) {
        // Without opensPage the item gets a null callback but still carries the page's end point.
        // With it, a tap navigates there with a null extra and OPEN_VIA_PAGE.
        addNavigationDrawerItem(pageConfiguration.getShortPageName(), !opensPage ? null : new NavigationItemCallback() {
            @Override
            public void performAction() {
                mComponentsProvider.getNavigator().navigateTo(pageConfiguration.getPageEndPoint(), null,
                        Navigator.NavigationAction.OPEN_VIA_PAGE);
            }
        }, pageConfiguration.getPageEndPoint());
    }

    protected void startSettingsScreen() {
        mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.SETTINGS_OTHER, null,
                Navigator.NavigationAction.CLICK_VIA_MENU);
    }

    /**
     * Opens an e-mail to the feedback address, with the app and device in the subject.
     */
    protected void startFeedBackScreen() {
        // The address comes from the feedback_email string. The subject is formatted with the app
        // name, the app version and the device model, in that order.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getContext().getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.feedback_subject,
                        mWSIApp.getAppName(), mWSIApp.getAppVersion(), Build.MODEL));
        // A chooser lets the user pick which mail app handles the mailto intent.
        mActivity.startActivity(Intent.createChooser(email, getContext().getString(R.string.help_screen_header_feedback)));
    }

    /**
     * Shows the app's and the device's build facts.
     */
    protected void startConsoleScreen() {
        // The console_text string gets the package, the app version, the Android release and the
        // manufacturer plus model. OK has no listener, so it only closes the dialog.
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.wsi_console)
                .setMessage(getContext().getString(R.string.console_text, mWSIApp.getAppPackage(),
                        mWSIApp.getAppVersion(), Build.VERSION.RELEASE, Build.MANUFACTURER + " " + Build.MODEL))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Shows or hides control bar holder 1 (menu and logo) or 2 (navigation bar).
     */
    protected void setControlBarHolderEnabled(int index, boolean enabled) {
        getControlBarHolder(index).setVisibility(enabled ? VISIBLE : GONE);
        // Holder 1 has a spacer that keeps the screens below it, and hiding the holder hides the
        // spacer too. Enabling holder 1 shows the spacer again, which undoes an earlier overlap
        // set through setContentHolderOverlappedByControlBarHolder.
        if (index == 1) {
            findViewById(R.id.application_root_view_control_bar_holder_1_space).setVisibility(enabled ? VISIBLE : GONE);
        }
    }

    @Override
    public View getControlBarHolder(int index) {
        // Any index other than 1, not only 2, gives holder 2.
        return findViewById(index == 1 ? R.id.application_root_view_control_bar_holder_1
                : R.id.application_root_view_control_bar_holder_2);
    }

    /**
     * Only holder 1 floats over the screens; holder 2 always takes its own room.
     */
    @Override
    public void setContentHolderOverlappedByControlBarHolder(int index, boolean overlapped) {
        // Overlap works by hiding holder 1's spacer, so the screens start at the top under the
        // holder. Other indexes are ignored.
        if (index == 1) {
            findViewById(R.id.application_root_view_control_bar_holder_1_space).setVisibility(overlapped ? GONE : VISIBLE);
        }
    }

    @Override
    public View getRootViewContentWithoutAdvertising() {
        return findViewById(R.id.application_root_view_content_without_advertising);
    }

    @Override
    public View getBackgroundView() {
        return mBackgroundView;
    }

    /**
     * Shows the menu button's headline badge and the headline panel, which follow the headlines
     * themselves.
     */
    protected void updateHeadlineBadgeVisibility(DestinationEndPoint destinationEndPoint) {
        // This base version ignores the destination and makes both the badge and the panel holder
        // visible for every screen.
        mMenuButton.setHeadlineBadgeVisible(View.VISIBLE);
        findViewById(R.id.headline_panel_holder).setVisibility(View.VISIBLE);
    }

    /**
     * False here, so onDestinationShown switches the background without a fade unless a subclass
     * overrides this.
     */
    protected boolean isBackgroundImageChangeAnimated() {
        return false;
    }

    /**
     * Empty hook, called by the controller with each weather update for any location.
     */
    protected void handleWeatherForecastUpdate(WeatherInfo currentWeatherInfo) {
    }

    /**
     * Every destination gets the main picture in this base version.
     */
    protected void resolveScreenBackground(DestinationEndPoint destinationEndPoint, boolean animated) {
        setBackgroundImage(true, animated);
    }

    /**
     * Shows the theme's main picture behind the screens, or none; a change can fade in.
     */
    protected void setBackgroundImage(boolean mainImage, boolean animated) {
        if (mainImage) {
            // The resource id is read from the current UI theme on each call, so a theme change
            // shows on the next call.
            mBackgroundView.setImageResource(mWSIApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                    .getUITheme().getMainBackgroundImageInfo(getContext()).imageResourceId);
        } else {
            mBackgroundView.setImageDrawable(null);
        }
        if (animated) {
            // The new picture is set first, then the whole view fades from fully transparent to
            // opaque over 300 ms.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
            fadeIn.setDuration(300);
            mBackgroundView.startAnimation(fadeIn);
        }
    }

    /**
     * Empty hook, run before the drawer opens from the menu button or from a drag that starts
     * closed.
     */
    public void onBeforeNavigationDrawerOpened() {
    }

    /**
     * Empty hook, run by the drawer listener each time the drawer finishes closing.
     */
    public void onNavigationDrawerClosed() {
    }

    @Override
    public int getLogoResourceId(DestinationEndPoint destinationEndPoint) {
        // The station logo for every destination; subclasses may vary it by destination.
        return mWSIApp.getStationConfig().logo;
    }

    @Override
    public void onDestinationShown(DestinationEndPoint destinationEndPoint) {
        mLogoView.setImageResource(getLogoResourceId(destinationEndPoint));
        updateHeadlineBadgeVisibility(destinationEndPoint);
        resolveScreenBackground(destinationEndPoint, isBackgroundImageChangeAnimated());
        List<PageConfiguration> pages = getPagesConfiguration();
        // The scan has no break, so when several pages share the end point the last one wins.
        // Pages A, B, A showing A select 0 and then 2. With no match the selection is left as it
        // was.
        for (int i = 0; i < pages.size(); i++) {
            if (pages.get(i).getPageEndPoint() == destinationEndPoint) {
                mNavigationBar.setSelection(i);
            }
        }
    }

    /**
     * Fills the headline panel with the headlines not dismissed, one swipeable row each; opens
     * their screens, dismisses them and hands the weather loaded to the root view.
     */
    private class HeadlinePanelController implements HeadlinesUpdatesListener, HeadlineItem.HeadlinesContext,
            HeadlineItemAdapterSwipeable.HeadlinesSwipeListener, WeatherDataProvider.WeatherUpdatesListener {

        @Override
        public void onHeadlineUpdated(WSILocation location, final Set<HeadlineItem> activeHeadlineItems) {
            // post queues the rebuild on the view's UI thread, where views may be changed,
            // whatever thread delivers the update.
            post(new Runnable() {
                @Override
                public void run() {
                    showHeadlines(activeHeadlineItems);
                }
            });
        }

        private void showHeadlines(Set<HeadlineItem> headlineItems) {
            // The rows are rebuilt from scratch on each update, so counts and order always follow
            // the latest set.
            mHeadlineRows.removeAllViews();
            int shown = 0;
            for (HeadlineItem headlineItem : headlineItems) {
                if (!mWSIApp.getHeadlinesManager().isDismissed(headlineItem)) {
                    mHeadlineRows.addView(mHeadlineItemAdapter.getView(headlineItem));
                    shown++;
                }
            }
            // Example: a collapsed panel with three headlines, one of them dismissed, has shown =
            // 2 and slides down to translation 0 over 100 ms. An expanded panel, or any panel with
            // shown = 0, goes through updateContentView instead.
            if (mHeadlinePanel.isExpanded() || shown == 0) {
                // drops the panel to its one row, or out of sight when none is left
                mHeadlinePanel.updateContentView(shown);
            } else {
                mHeadlinePanel.animate().translationY(0).setDuration(100).start();
            }
            // Runs in both branches, once the rows and the position are settled.
            mHeadlinePanel.revealIfNeeded();
        }

        @Override
        public void onDismiss(HeadlineItem headlineItem) {
            // Only records the dismissal; isDismissed leaves the row out whenever the rows are
            // next rebuilt.
            mWSIApp.getHeadlinesManager().dismissHeadline(headlineItem);
        }

        /**
         * Opening or closing a row by swipe needs no action here.
         */
        @Override
        public void onOpen(HeadlineItem headlineItem, SwipeLayout layout) {
        }

        @Override
        public void onClose(HeadlineItem headlineItem) {
        }

        @Override
        public WSIApp getWSIApp() {
            return mWSIApp;
        }

        @Override
        public WSIAppFragmentActivity getTargetActivity() {
            // Precondition: the activity given to the constructor must be a
            // WSIAppFragmentActivity, or this cast throws ClassCastException.
            return (WSIAppFragmentActivity) mActivity;
        }

        @Override
        public WSIAppComponentsProvider getComponentsProvider() {
            return mComponentsProvider;
        }

        @Override
        public void onWeatherUpdated(WSILocation location, WeatherInfo weatherInfo) {
            // The location is ignored, so every update, whatever its location, reaches the hook.
            handleWeatherForecastUpdate(weatherInfo);
        }

        @Override
        public void onWeatherUpdateFailed(WSILocation location) {
        }
    }
}
