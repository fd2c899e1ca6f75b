/*
 * Builds the home screen as a horizontal strip of pages taken from the UI settings' page
 * configuration, skipping its first entry. Each page with a screen fragment gets a separator, an
 * ad slot and a holder, and its fragment is added under the page's short-name tag. A MAP page gets
 * only a placeholder, which receives a map fragment on resume. Map fragments are added in onResume
 * and removed in onPause, and the ad providers collected while building are resumed and paused
 * there as well. Views created in code get sequential ids starting at FIRST_VIEW_ID.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belronor.android.framework.app.advertising.AdProviderBuilder;
import com.belronor.android.framework.app.advertising.AdViewController;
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

/**
 * Home HorizontalScroll theme fragment.
 */
public class HomeHScrollThemeFragment extends WeatherFragment {

	/**
	 * Ids handed out to views created in code start here each time the view is built, so the pages
	 * that the child fragment manager keeps find their containers again when HOME is shown anew.
	 */
	private static final int FIRST_VIEW_ID = 10200;
	/**
	 * Next id that setViewId hands out; initScrollView resets it on each build.
	 */
	private int mNextId;

	private FrameLayout 			mWeatherHolder;

	private FrameLayout 			mTrafficHolder;
	
	private LinearLayout 			mScrollLayout;


	/**
	 * The host activity cast in onAttach; it supplies the navigator.
	 */
	private WSIAppComponentsProvider 	mComponentsProvider;
	
	/**
	 * Non-null only between onResume and onPause.
	 */
	private WSIMapAuxiliaryFragment 	mWeatherMap;
	private WSIMapAuxiliaryFragment 	mTrafficMap;
	
	private View						mWeatherBar;
	
	/**
	 * Ad providers keyed by the page's endpoint ID, so a later page with the same endpoint
	 * replaces the earlier entry.
	 */
	private final SparseArray<AdViewController.AdProvider> mVScrollAdProviders = new SparseArray<AdViewController.AdProvider>();

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		// The host activity must implement WSIAppComponentsProvider, or this cast throws.
		mComponentsProvider = (WSIAppComponentsProvider) activity;
	}

	// ///////////////////////////////////////////////////////////////////
	// Android life-cycle
	// ///////////////////////////////////////////////////////////////////

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		
		// The holder exists only when the page configuration includes a MAP page, so only then is
		// a map fragment added.
		if(mWeatherHolder != null) {
			mWeatherMap = WSIMapAuxiliaryFragment.addMapFragment(getActivity(), 
					getChildFragmentManager(), mWeatherHolder.getId(),
					DestinationEndPoint.MAP, WSIAppSettingsMode.MODE_MAP);
		}
		
		if(mTrafficHolder != null) {
			mTrafficMap = WSIMapAuxiliaryFragment.addMapFragment(getActivity(), 
					getChildFragmentManager(), mTrafficHolder.getId(),
					DestinationEndPoint.TRAFFIC, WSIAppSettingsMode.MODE_TRAFFIC);
		}

		final int bannerCount = mVScrollAdProviders.size();
		for(int i = 0; i < bannerCount; ++i) {
			AdViewController.AdProvider adProvider = mVScrollAdProviders.valueAt(i);
			// A provider that throws on resume is ignored, so the remaining banners still resume.
			try {
				adProvider.onResume();
			} catch(Exception e) {
				// ignore
			}
		}
	}

	/** {@inheritDoc} */
	@Override
    public void onPause() {
		
		// Maps are removed and their references cleared before the base pause, so the next
		// onResume adds fresh ones.
		if(mWeatherMap != null) {
			WSIMapAuxiliaryFragment.removeMapFragment(getActivity(), getChildFragmentManager(), mWeatherMap);
			mWeatherMap = null;
		}
		
		if(mTrafficMap != null) {
			WSIMapAuxiliaryFragment.removeMapFragment(getActivity(), getChildFragmentManager(), mTrafficMap);
			mTrafficMap = null;
		}
		
		final int bannerCount = mVScrollAdProviders.size();
		for(int i = 0; i < bannerCount; ++i) {
			AdViewController.AdProvider adProvider = mVScrollAdProviders.valueAt(i);
			adProvider.onPause();
		}

        super.onPause();
    }

	/** {@inheritDoc} */
	@Override
	protected int getLayout() {
		return R.layout.fragment_home_hscroll_theme;
	}

	/** {@inheritDoc} */
	@Override
	protected DestinationEndPoint getScreenId() {
		return DestinationEndPoint.HOME;
	}
	
	/** {@inheritDoc} */
	@Override
	protected void initializeContent(final LayoutInflater inflater, final View content) {
		super.initializeContent(inflater, content);
		
		mScrollLayout = (LinearLayout) Ui.viewById(content, R.id.hscroll_layout);

		initScrollView(mScrollLayout);
	}

	/** {@inheritDoc} */
	@Override
	protected WeatherViewAdapter initWeatherViewAdapter(final View content) {
		mWeatherBar = content.findViewById(R.id.fragment_home_carousel_theme_weather_bar);

		WeatherAppSkinSettings skinSettings = mWsiApp.getSettingsManager().getSettings(
				WeatherAppSkinSettings.class);
		
		int desiredDaysNumber = mWsiApp.getSettingsManager().getSettings(
				WSIAppUiSettings.class).getDailyPageSettings().getDailyPageDaysNumber();
		
		Navigator navigator = mComponentsProvider.getNavigator(); 
		// Builds the weather bar adapter over the bar view, using the skin, the configured number
		// of daily days and the navigator.
		return new CarouselWeatherBarAdapter(
				mWeatherBar, skinSettings, desiredDaysNumber, navigator);
	}
	/** {@inheritDoc} */
	@Override
	protected void initDialogBuilders() {
		// Sets up the HOME dialog builders on the shared dialog provider before the base setup.
		WSIMasterActivityDialogProvider.getInstance(mWsiApp, 
				mComponentsProvider, getActivity()).initDialogFragmentBuilders(
				getScreenId());

        super.initDialogBuilders();
	}

	// ///////////////////////////////////////////////////////////////////
	// Internals
	// ///////////////////////////////////////////////////////////////////
	private void setViewId(final View view) {
		// Post-increment hands out the current id and then advances it, so ids follow the order in
		// which views are tagged.
		view.setId(mNextId++);
	}

	private void initScrollView(final LinearLayout scrollArea) {
		mNextId = FIRST_VIEW_ID;
		// The home screen opens at the start page chosen in the settings; the first page (the default)
		// is where the scroll starts anyway.
		final DestinationEndPoint startPage = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
				.getDefaultPanel().getDestinationEndPoint();

		final Navigator navigator = mComponentsProvider.getNavigator();
		final PagesConfigurationHolder pageConfigurationHolder =
				mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).
				getPagesConfiguration();
		final List<PageConfiguration> pages = pageConfigurationHolder.getPagesConfiguration();
		
		// Full pages use the screen's pixel width and its height less 100 pixels.
		final int dailyHeight = getResources().getDisplayMetrics().heightPixels;
		final int dailyWidth = getResources().getDisplayMetrics().widthPixels;

		final boolean USE_PANELS = false;
		
		// Separators are 2 pixels wide with a 40-pixel margin on each side; ad slots are 320 by 50
		// dp.
		final LinearLayout.LayoutParams divParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
		divParams.setMargins(40, 0, 40, 0);
		
		final LinearLayout.LayoutParams panelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		panelParams.gravity = Gravity.CENTER;
		
		final LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(Utils.dpToPx(320, getResources()), Utils.dpToPx(50, getResources()));
		adParams.gravity = Gravity.CENTER;
		
		final LinearLayout.LayoutParams pageParamsWrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		final LinearLayout.LayoutParams pageParamsFull = new LinearLayout.LayoutParams(dailyWidth, dailyHeight-100);

		// Starts at 1, so page 0 of the configuration never gets a view here.
		for (int i = 1; i < pageConfigurationHolder.getPagesConfiguration().size(); i++) {
			final PageConfiguration page = pages.get(i);
			final DestinationEndPoint dst = page.getPageEndPoint();
			
			if(USE_PANELS) {
				WSIAppPanel pan = WSIAppPanel.fromDestinationEndPoint(dst);
				if(WSIAppPanel.INVALID != pan) {
					View sep = new View(getActivity());
					sep.setBackgroundColor(0xFF808080);
					scrollArea.addView(sep, divParams);
					
					View panelDisplay = pan.getPanel(getActivity());
					scrollArea.addView(panelDisplay, panelParams);
		
					setViewId(panelDisplay);
				}
			}

			boolean start = true;
			
			LinearLayout.LayoutParams newParams = pageParamsWrap;
			
			// DAILY, HOURLY and WEB_PAGE take the full-screen size and other screen pages wrap
			// their content. MAP, TRAFFIC, UGC and CONSOLE add no screen fragment; UGC and CONSOLE
			// fall through to default with start already cleared.
			switch(dst) {
			case DAILY:
			case HOURLY:
			case WEB_PAGE:
				newParams = pageParamsFull;
				break;
				
			case MAP:
				// let's add special pre-placeholder here
				FrameLayout holder = new FrameLayout(getActivity());
				// Full-size placeholder for the weather map; onResume adds the MAP-mode map
				// fragment into it by its id.
				scrollArea.addView(holder, pageParamsFull);
				setViewId(holder);
				mWeatherHolder = holder;
				// Example: with pages [home, DAILY, MAP] and MAP as the start page, i is 2, so the
				// strip scrolls to this holder once it is laid out.
				if(i > 1 && dst == startPage) {
					Ui.scrollToWhenLaidOut(scrollArea, holder);
				}
				start = false;
				break;
				
			case TRAFFIC:
				start = false;
				break;
				
			case UGC:
			case CONSOLE:
				start = false;
			
			default:
				break;
			}
			
			if(start) {
				final WSIAppFragment frag = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).
						getUITheme().createScreenFragment(dst);
				
				// When the theme has no fragment for this endpoint, the page adds nothing, not
				// even its separator or ad slot.
				if(null != frag) {
					
					View sep = new View(getActivity());
					sep.setBackgroundColor(0xFFC0C0C0);
					scrollArea.addView(sep, divParams);

					FrameLayout adHolder = new FrameLayout(getActivity());
					adHolder.setBackgroundColor(0xFF808080);
					scrollArea.addView(adHolder, adParams);

					// Example of id order: if pages 1 to 3 are DAILY, MAP and HOURLY, DAILY's ad
					// slot gets 10200 and its holder 10201, the map holder gets 10202, HOURLY's ad
					// slot 10203 and its holder 10204.
					setViewId(adHolder);
					
					// create Advertising
					AdViewController adViewController = new AdViewController(adHolder, (WSIAppFragmentActivity)getActivity(), 
							navigator, mWsiApp.getAnalyticsProvider());
					// The page's advertising configuration chooses the provider, which is kept for
					// the resume and pause calls.
					AdViewController.AdProvider adProvider = AdProviderBuilder.build(page.getPageAdvertising(), adViewController);
					mVScrollAdProviders.put(dst.getID(), adProvider);

					FrameLayout holder = new FrameLayout(getActivity());
					scrollArea.addView(holder, newParams);

					setViewId(holder);
					if(i > 1 && dst == startPage) {
						Ui.scrollToWhenLaidOut(scrollArea, holder);
					}

					// The holder tint alternates with the page index: odd i takes the first color,
					// even i the second.
					if(0x01 == (i & 0x01)) {
						holder.setBackgroundColor(0x80002000);
					}
					else {
						holder.setBackgroundColor(0x80000020);
					}

					// Each fragment is tagged with the page's short name.
					// A page kept from an earlier view is attached again by the child fragment manager.
					if(null == getChildFragmentManager().findFragmentByTag(page.getShortPageName())) {
						final FragmentTransaction fragTransaction = getChildFragmentManager().beginTransaction();
						fragTransaction.add(holder.getId(), frag, page.getShortPageName())
						.commit();
					}
				}
			}
		}
	}

}
