/*
 * Builds the home screen as one vertical scroll that stacks the configured pages after the first,
 * each in its own FrameLayout. A MAP page gets a screen-high holder, and that holder only has a
 * map auxiliary fragment in it between onResume and onPause. Any other page whose theme creates a
 * fragment gets a divider, a 50dp ad strip with its own ad provider, and a holder; the page
 * fragment is added to that holder through the child fragment manager. The lifecycle methods then
 * resume and pause the maps and every ad provider kept in mVScrollAdProviders. A weather bar
 * adapter and the home screen's dialog builders are set up alongside.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belronor.android.framework.app.advertising.AdProviderBuilder;
import com.belronor.android.framework.app.advertising.AdViewController;
import com.belronor.android.framework.app.advertising.AdViewController.AdProvider;
import com.belronor.android.framework.app.settings.WSIAppSettingsMode;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.fragment.WeatherFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.framework.utils.WSIAppPanel;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.adapter.weatherbar.CarouselWeatherBarAdapter;
import com.belronor.android.weather.ui.widget.checkbox.Utils;

import java.util.List;

public class HomeVScrollThemeFragment extends WeatherFragment {
    /**
     * Each view added by initScrollView takes the next id from 10200 on, anew for each view built,
     * so the pages that the child fragment manager keeps find their containers again.
     */
    private static final int FIRST_VIEW_ID = 10200;
    /**
     * Id that setViewId hands to the next view; initScrollView resets it to FIRST_VIEW_ID before
     * building, then each holder takes the current value and it goes up by one.
     */
    private int mNextId;

    private LinearLayout mVscrollLayout;
    private WSIAppComponentsProvider mComponentsProvider;
    private FrameLayout mWeatherHolder;
    private FrameLayout mTrafficHolder;
    private View mWeatherBar;
    private WSIMapAuxiliaryFragment mWeatherMap;
    private WSIMapAuxiliaryFragment mTrafficMap;
    /**
     * Ad providers of the scrolled pages, keyed by each page's endpoint id; a second page with the
     * same endpoint replaces the earlier provider, which then no longer gets onResume or onPause
     * from here.
     */
    private final SparseArray<AdProvider> mVScrollAdProviders = new SparseArray<AdViewController.AdProvider>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The hosting activity must implement WSIAppComponentsProvider or this cast throws
        // ClassCastException; the navigator for the weather bar and the ad controllers, and the
        // dialog provider's components, come from it.
        mComponentsProvider = (WSIAppComponentsProvider) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Holders stay null until initScrollView creates them, so a scroll without such a page
        // adds no map; the map fragment is placed into the holder by its id, which is why holders
        // need ids.
        if (mWeatherHolder != null) {
            mWeatherMap = WSIMapAuxiliaryFragment.addMapFragment(getActivity(),getChildFragmentManager(), mWeatherHolder.getId(),
                    DestinationEndPoint.MAP, WSIAppSettingsMode.MODE_MAP);
        }
        if (mTrafficHolder != null) {
            mTrafficMap = WSIMapAuxiliaryFragment.addMapFragment(getActivity(), getChildFragmentManager(), mTrafficHolder.getId(),
                    DestinationEndPoint.TRAFFIC, WSIAppSettingsMode.MODE_TRAFFIC);
        }
        // Each provider's onResume runs inside its own try, so one that throws does not stop the
        // providers after it from resuming.
        for (int adIdx=0; adIdx < mVScrollAdProviders.size(); adIdx++) {
            AdProvider adProvider = mVScrollAdProviders.valueAt(adIdx);
            try {
                adProvider.onResume();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onPause() {
        // Maps are removed on every pause and the field is cleared, so the next onResume adds a
        // fresh fragment rather than keeping one across the pause.
        if (mWeatherMap != null) {
            WSIMapAuxiliaryFragment.removeMapFragment(getActivity(),getChildFragmentManager(), mWeatherMap);
            mWeatherMap = null;
        }
        if (mTrafficMap != null) {
            WSIMapAuxiliaryFragment.removeMapFragment(getActivity(), getChildFragmentManager(), mTrafficMap);
            mTrafficMap = null;
        }
        // Providers pause before super.onPause, mirroring onResume, where they resume after
        // super.onResume.
        for (int adIdx=0; adIdx < mVScrollAdProviders.size(); adIdx++) {
            AdProvider adProvider = mVScrollAdProviders.valueAt(adIdx);
            adProvider.onPause();
        }
        super.onPause();
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_home_vscroll_theme;
    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HOME;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content){
        // The superclass sets up the content first; the scroll is then built inside the inflated
        // layout's vscroll_layout, which must be a LinearLayout or the cast fails.
        super.initializeContent(inflater, content);
        mVscrollLayout = (LinearLayout) Ui.viewById(content, R.id.vscroll_layout);
        initScrollView(mVscrollLayout);
    };

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content){
        // init weather bar
        mWeatherBar = content.findViewById(R.id.fragment_home_carousel_theme_weather_bar);
        WeatherAppSkinSettings weatherAppSkinSettings = mWsiApp.getSettingsManager().getSettings(
                WeatherAppSkinSettings.class);
        // The weather bar shows as many days as the daily page setting asks for.
        int daysNumberSetting = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getDailyPageSettings().getDailyPageDaysNumber();
        Navigator navigator = mComponentsProvider.getNavigator();

        return new CarouselWeatherBarAdapter(mWeatherBar, weatherAppSkinSettings,
                daysNumberSetting, navigator);
    };

    protected void initDialogBuilders(){
        // Builders for the HOME screen are registered with the shared dialog provider before the
        // superclass sets up its own.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity()).initDialogFragmentBuilders(getScreenId());
        super.initDialogBuilders();
    }

    private void setViewId(View view) {
        // Post-increment: the view gets the current id and the counter moves on, for example 10200
        // and then 10201.
        view.setId(mNextId++);
    }

    private void initScrollView(LinearLayout scrollArea) {
        // Example with pages [A, MAP, DAILY]: A is skipped, the map holder gets 10200, DAILY's ad
        // strip gets 10201 and its page holder 10202, so the same configuration yields the same
        // ids on every rebuild.
        mNextId = FIRST_VIEW_ID;
        // The home screen opens at the start page chosen in the settings; the first page (the default)
        // is where the scroll starts anyway.
        final DestinationEndPoint startPage = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getDefaultPanel().getDestinationEndPoint();
        int idx;
        View view;
        Navigator navigator = mComponentsProvider.getNavigator();
        final PagesConfigurationHolder pageConfigurationHolder = mWsiApp.getSettingsManager()
                .getSettings(WSIAppUiSettings.class).getPagesConfiguration();

        final List<PageConfiguration> pages = pageConfigurationHolder.getPagesConfiguration();

        // Dividers are 2px high with 40px of margin above and below; panels keep their own size
        // and are centred.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 2);
        dividerParams.setMargins(0, 40, 0, 40);
        LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        panelParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        LinearLayout.LayoutParams ad50Params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, Utils.dpToPx(50f, getResources()));
        LinearLayout.LayoutParams pageWrapParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full pages are as tall as the display in pixels, so each one fills one screen of the
        // scroll; all other pages wrap their content.
        int heightPx = getResources().getDisplayMetrics().heightPixels;
        LinearLayout.LayoutParams pageFullParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, heightPx);
        // Starts at 1, so the page at index 0 is never added to the scroll; with one page or none
        // the body never runs and the scroll stays empty.
        for (idx=1; idx < pageConfigurationHolder.getPagesConfiguration().size(); idx++) {
            final PageConfiguration page = pages.get(idx);
            final DestinationEndPoint dstEndPoint = page.getPageEndPoint();
            boolean addPanel = false;
            if (addPanel) {
                WSIAppPanel panel = WSIAppPanel.fromDestinationEndPoint(dstEndPoint);
                if (WSIAppPanel.INVALID != panel) {
                    view = new View(getActivity());
                    view.setBackgroundColor(0xff808080);
                    scrollArea.addView(view, dividerParams);
                    view = panel.getPanel(getActivity());
                    scrollArea.addView(view, panelParams);
                    setViewId(view);
                }
            }
            FrameLayout viewLayout;
            boolean addPage = true;
            LinearLayout.LayoutParams pageParams = pageWrapParams;
            // Endpoints not listed here keep addPage true and wrap-content height; CONSOLE,
            // TRAFFIC and UGC add nothing, and MAP adds only its holder.
            switch (dstEndPoint) {
                case CONSOLE:
                    addPage = false;
                    break;
                case MAP:
                    viewLayout = new FrameLayout(getActivity());
                    scrollArea.addView(viewLayout, pageFullParams);
                    setViewId(viewLayout);
                    mWeatherHolder = viewLayout;
                    // Index 1 is the first view in the scroll and already at the top, so only
                    // later start pages need scrolling to; the scroll waits until layout has
                    // placed the views.
                    if (idx > 1 && dstEndPoint == startPage) {
                        Ui.scrollToWhenLaidOut(scrollArea, viewLayout);
                    }
                    addPage = false;
                    break;
                case TRAFFIC:
                    addPage = false;
                    break;
                case UGC:
                    addPage = false;
                    break;
                case DAILY:
                    pageParams = pageFullParams;
                    break;
                case HOURLY:
                    pageParams = pageFullParams;
                    break;
                case WEB_PAGE:
                    pageParams = pageFullParams;
                    break;
            }
            WSIAppFragment pageFrag;
            // The theme is asked for a fragment only when addPage is true, thanks to short-circuit
            // evaluation; a null fragment leaves that page with no divider, ad strip or holder.
            if (addPage
                    && ((pageFrag = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).getUITheme().createScreenFragment(dstEndPoint)) != null)) {
                view = new View(getActivity());
                view.setBackgroundColor(0xffc0c0c0);
                scrollArea.addView(view, dividerParams);

                viewLayout = new FrameLayout(getActivity());
                viewLayout.setBackgroundColor(0xff808080);
                // The strip sits above its page, and its controller shows ads built from the
                // page's advertising settings; the provider is stored so the lifecycle methods can
                // drive it.
                scrollArea.addView(viewLayout, ad50Params);
                setViewId(viewLayout);
                final WSIAppFragmentActivity appFrag = (WSIAppFragmentActivity) getActivity();
                final AdViewController adViewController = new AdViewController(viewLayout,
                                        appFrag, navigator, mWsiApp.getAnalyticsProvider());
                AdProvider adProvider = AdProviderBuilder.build(page.getPageAdvertising(),
                        adViewController);
                mVScrollAdProviders.put(dstEndPoint.getID(), adProvider);
                viewLayout = new FrameLayout(getActivity());
                scrollArea.addView(viewLayout,pageParams);
                setViewId(viewLayout);
                if (idx > 1 && dstEndPoint == startPage) {
                    Ui.scrollToWhenLaidOut(scrollArea, viewLayout);
                }
                // Odd and even indices get different translucent backgrounds so neighbouring pages
                // stand apart.
                if ((idx & 1) == 1) {
                    viewLayout.setBackgroundColor(0x80002000);
                } else {
                    viewLayout.setBackgroundColor(0x80000020);
                }
                // commit() is asynchronous, so the page attaches later. A page kept from an earlier
                // view is attached again by the child fragment manager.
                if (getChildFragmentManager().findFragmentByTag(page.getShortPageName()) == null) {
                    FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
                    fragTransaction.add(viewLayout.getId(),pageFrag, page.getShortPageName()).commit();
                }
            }
        }
    }
}
