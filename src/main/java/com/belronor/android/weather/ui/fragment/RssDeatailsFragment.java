/*
 * Shows an RSS item's linked page in a WebView, taking the URL and title from the fragment
 * arguments "rss_details_url" and "rss_details_title". initializeContent wires the views. onStart
 * loads the page and reports it to analytics whenever a URL is present, and onStop stops loading.
 * onResume and onPause resume and pause the WebView and its timers. A page asking for full screen,
 * such as a video, is moved by the chrome client into a separate container, and the back button
 * leaves that view before it pops the screen. An open-in-browser dialog is registered with the
 * navigator, and its URL field survives instance state saving.
 */
package com.belronor.android.weather.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.widget.ScreenTitleView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Details view of RSS item
 * 
 */
public class RssDeatailsFragment extends WSIAppFragment {

	public static final String TAG = RssDeatailsFragment.class.getSimpleName();

	private FrameLayout mFullScreenViewContainer;

	private WebView mDetailsView;

	private ProgressBar mDetailsLoadingIndicator;

	private View mCustomDetailsView;

	private CustomViewCallback mFullScreenViewCallback;

	private static final String KEY_OPEN_PAGE_DIALOG_URL = "key_open_page_dialog_url";

	private String mLastUrl;

	private String mLastTitle;

	private Button mBackwardBtn;

	private Button mForwardBtn;

	private RSSDetailsWebViewClient mWebViewClient;

	private RSSDetailsWebChromeClient mWebChromeClient;

	private String mOpenPageDialogUrl;

	/**
	 * Reads mOpenPageDialogUrl at click time, not when the listener is made, so the browser gets
	 * whatever URL the field holds when the positive button is pressed.
	 */
	private final OnClickListener mOpenPageDialogPositiveBtnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(mOpenPageDialogUrl)));
		}
	};

	/**
	 * Shared by the back and forward buttons and dispatched by view id. After any click, even one
	 * with an unknown id, the button alpha is refreshed from the WebView history.
	 */
	private final OnClickListener mWebNavigation = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mDetailsView != null) {
				switch (view.getId()) {
				case R.id.tab_web_view_back_button:
					mDetailsView.goBack();
					break;

				case R.id.tab_web_view_forward_button:
					mDetailsView.goForward();
					break;

				default:
					break;
				}
				updateWebButtons();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring here puts the saved dialog URL back in mOpenPageDialogUrl already in onCreate,
		// before later lifecycle steps read it.
		onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only the dialog URL is saved; the page itself is loaded again from the arguments in
		// onStart.
		outState.putString(KEY_OPEN_PAGE_DIALOG_URL, mOpenPageDialogUrl);
	}

	@Override
	protected void initDialogBuilders() {
		WSIMasterActivityDialogProvider.getInstance(mWsiApp,
				mComponentsProvider, getActivity())
				.initDialogFragmentBuilders(getScreenId());

		// Registers the open-in-browser dialog for this screen under 10015, the same id the
		// builder is created with; the builder gets the current mOpenPageDialogUrl, which is null
		// when nothing was restored or set.
		mComponentsProvider
				.getNavigator()
				.addDialogBuilder(
						createOpenPageDialogBuider(mOpenPageDialogUrl),
						10015,
						getScreenId());
	}

	@Override
	protected int getLayout() {
		return R.layout.fragment_rss_details;
	}

	@Override
	protected DestinationEndPoint getScreenId() {
		return DestinationEndPoint.RSS_DETAILS;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// A null bundle means a fresh start, so the field keeps its current value.
		if (savedInstanceState != null) {
			mOpenPageDialogUrl = savedInstanceState
					.getString(KEY_OPEN_PAGE_DIALOG_URL);
		}
	}

	@Override
	protected int getViewForBackground() {
		return R.id.fragment_rss_details_content;
	}

	/**
	 * Create content
	 */
	@Override
	protected void initializeContent(LayoutInflater inflater, View content) {
		mDetailsView = (WebView) content.findViewById(R.id.rss_details_view);

		mFullScreenViewContainer = (FrameLayout) content
				.findViewById(R.id.customViewContainer);

		mDetailsLoadingIndicator = (ProgressBar) content
				.findViewById(R.id.rss_details_loading_indicator);

		mBackwardBtn = (Button) Ui.viewById(content, R.id.tab_web_view_back_button);
		mBackwardBtn.setOnClickListener(mWebNavigation);

		mForwardBtn = (Button) Ui.viewById(content, R.id.tab_web_view_forward_button);
		mForwardBtn.setOnClickListener(mWebNavigation);

		// Runs after the views are looked up, since it attaches clients to mDetailsView whose page
		// callbacks then touch the progress bar and both buttons.
		configureWebView();
		initBackButton(content);
		initScreenTitleView(content);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so returning to a stopped screen loads the URL again and reports
		// another opening; without a URL the WebView stays empty. getArguments must be non-null
		// here, as getRssDetailsUrl reads it directly.
		if (getRssDetailsUrl() != null) {
			initRssContent();

			// Comes after initRssContent because the analytics call reads the mLastUrl and
			// mLastTitle it sets.
			onRssItemOpened();
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		stopRssDetailSession();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The WebView is resumed by name through reflection and then directly; resumeTimers
		// restarts timers for every WebView in the process, matching pauseTimers in onPause.
		callHiddenWebViewMethod("onResume");
		mDetailsView.resumeTimers();
        mDetailsView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();

		callHiddenWebViewMethod("onPause");
		mDetailsView.pauseTimers();
	}

	/**
	 * The WebView goes with the view; a view built again makes and loads a new one.
	 */
	@Override
	public void onDestroyView() {
		mDetailsView.destroy();
		super.onDestroyView();
	}

	@Override
	public int getEnterAnimation() {
		return R.anim.slide_in_from_right;
	}

	@Override
	public int getExitAnimation() {
		return R.anim.slide_out_to_right;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		initLayoutForScreenOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	private void initLayoutForScreenOrientation(int screenOrientation) {
		// Portrait shows the title bar and landscape hides it with GONE so it takes no space; any
		// other orientation value changes nothing, and nothing happens while the fragment has no
		// view.
		switch (screenOrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			if (AppConfigInfo.DEBUG) {
				Log.d(mTag,
						"initLayoutForScreenOrientation :: ORIENTATION_PORTRAIT");
			}

			if (getView() != null) {
				getView().findViewById(R.id.detailed_rss_title)
						.setVisibility(View.VISIBLE);
			}
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			if (AppConfigInfo.DEBUG) {
				Log.d(mTag,
						"initLayoutForScreenOrientation :: ORIENTATION_LANDSCAPE");
			}
			if (getView() != null) {
				getView().findViewById(R.id.detailed_rss_title).setVisibility(
						View.GONE);
			}
			break;
		default:
			break;
		}
	}

	private void initScreenTitleView(View content) {
		// Colours come from the header skin settings for this screen id; when none are found, the
		// title and divider keep their layout colours.
		SkinColors skinColors = getScreenId().getHeaderSkinSettings(
				mWsiApp.getSettingsManager().getSettings(
						WeatherAppSkinSettings.class));

		if (skinColors != null) {
			ScreenTitleView rssDetailsHeaderTitle = (ScreenTitleView) content
					.findViewById(R.id.detailed_rss_title);
			rssDetailsHeaderTitle.setBackgroundColor(skinColors.color);
			content.findViewById(R.id.rss_details_screen_title_divider)
					.setBackgroundColor(skinColors.separatorColor);
		}
	}

	private void initBackButton(View content) {
		View backButton = content.findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// One press first leaves full-screen content; only a press with no custom view
				// shown leaves the screen.
				if (isDetailsViewShown()) {
					hideCustomView();
				} else {
					mComponentsProvider.getNavigator().popBackStack();
				}
			}
		});
	}

	private void initRssContent() {
		mLastUrl = getRssDetailsUrl();
		// Both values are kept in fields so that onRssItemOpened can report them after loading
		// starts.
		mLastTitle = getArguments().getString(
				"rss_details_title");
		((ScreenTitleView) getView().findViewById(R.id.detailed_rss_title))
				.setText(mLastTitle);

		prepareDetailsView(mLastUrl);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebView() {
		mWebViewClient = new RSSDetailsWebViewClient();
		mDetailsView.setWebViewClient(mWebViewClient);

		mWebChromeClient = new RSSDetailsWebChromeClient();
		mDetailsView.setWebChromeClient(mWebChromeClient);

		WebSettings webSettings = mDetailsView.getSettings();
		// JavaScript, DOM storage and plugins are turned on. LOAD_CACHE_ELSE_NETWORK uses any
		// cached copy, even an expired one, before going to the network.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(PluginState.ON);
		webSettings.setUseWideViewPort(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

		mDetailsView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
	}

	private boolean isDetailsViewShown() {
		// True while the chrome client holds a full-screen view; onShowCustomView sets the field
		// and onHideCustomView clears it.
		return mCustomDetailsView != null;
	}

	private void hideCustomView() {
		// Calls the chrome client's hide path directly, which restores the WebView and notifies
		// the callback stored when the view was shown.
		mWebChromeClient.onHideCustomView();
	}

	private void hideProgress() {
		mDetailsLoadingIndicator.setVisibility(View.INVISIBLE);
	}

	private void showProgress() {
		mDetailsLoadingIndicator.setVisibility(View.VISIBLE);
	}

	private void prepareDetailsView(String url) {
		mDetailsView.loadUrl(url);
	}

	private void onRssItemOpened() {
		IAnalyticsProvider analyticsProvider = mWsiApp.getAnalyticsProvider();
		if (analyticsProvider != null) {
			analyticsProvider.onRSSItemOpened(mLastUrl, mLastTitle);
		}
	}

	private String getRssDetailsUrl() {
		return (getArguments().getString("rss_details_url"));
	}

	private void stopRssDetailSession() {
		// The null check covers the time before initializeContent has run. Stopping also pauses
		// the WebView, which onResume undoes.
		if (mDetailsView != null) {
			mDetailsView.stopLoading();
			mDetailsView.onPause();
		}
	}

	/**
	 * Built under id 10015, matching the id used when it is registered in initDialogBuilders; the
	 * negative button gets no listener.
	 */
	private DialogFragmentBuilder createOpenPageDialogBuider(String url) {
		AlertDialogFragmentBuilder builder = DialogBuildersFactory
				.createAlertDialogFragmentBuilder(getActivity(), mComponentsProvider
						.getNavigator(), 10015);
		builder.setMessage(R.string.rss_dialog_open_link_in_browser);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.button_cancel, null);
		updateOpenPageDialogBuildParams(builder, url);
		return builder;
	}

	private void updateOpenPageDialogBuildParams(
			AlertDialogFragmentBuilder builder, String url) {
		// Stores the URL in the field that the positive listener reads, so calling this again with
		// a new URL changes the page opened by an already built dialog.
		mOpenPageDialogUrl = url;

		builder.setPositiveButton(R.string.button_ok,
				mOpenPageDialogPositiveBtnClickListener);
	}

	private void updateWebButtons() {
		// Full alpha marks a direction with history and 0.5 one without, and the buttons stay
		// clickable either way. For example, on the first page canGoBack is false, so back shows
		// at 0.5.
		mBackwardBtn.setAlpha(mDetailsView.canGoBack() ? 1f : 0.5f);
		mForwardBtn.setAlpha(mDetailsView.canGoForward() ? 1f : 0.5f);
	}

	/**
	 * Invokes a public no-argument WebView method by name via reflection.
	 * 
	 * @param name
	 *            name of WebView method to invoke
	 */
	private void callHiddenWebViewMethod(final String name) {
		if (mDetailsView != null) {
			try {
				// getMethod finds only public methods, inherited ones included. Each failure is
				// logged and swallowed, so a missing method leaves the rest of onResume or onPause
				// to run.
				final Method method = WebView.class.getMethod(name);
				method.invoke(mDetailsView);
			} catch (final NoSuchMethodException e) {
				Log.d(TAG, "callHiddenWebViewMethod :: No such method: " + name + e);
			} catch (final IllegalAccessException e) {
				Log.d(TAG, "callHiddenWebViewMethod :: Illegal Access: " + name + e);
			} catch (final InvocationTargetException e) {
				Log.d(TAG, "callHiddenWebViewMethod :: Invocation Target Exception: "
						+ name + e);
			}
		}
	}

	/**
	 * Drives the loading indicator from page start to finish and refreshes the navigation buttons
	 * once a page is done; errors go to the default handling.
	 */
	class RSSDetailsWebViewClient extends WebViewClient {

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Also runs for pages reached by links or history, so the buttons follow every
			// finished load.
			hideProgress();

			updateWebButtons();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showProgress();
		}
	}

	/**
	 * Handles page requests to show a full-screen view by swapping the WebView for the container,
	 * and supplies the view shown while a video loads.
	 */
	class RSSDetailsWebChromeClient extends WebChromeClient {

		private View mVideoProgressView;

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// The requested orientation is ignored; both overloads share one path.
			onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only one custom view is shown at a time: a second request is declined at once
			// through its own callback, leaving the first in place.
			if (mCustomDetailsView != null) {
				callback.onCustomViewHidden();
				return;
			}
			mCustomDetailsView = view;
			mDetailsView.setVisibility(View.GONE);
			mFullScreenViewContainer.setVisibility(View.VISIBLE);
			mFullScreenViewContainer.addView(view);
			mFullScreenViewCallback = callback;

			// Lets the sensor rotate the screen while in full screen; onHideCustomView locks it
			// back to portrait.
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Inflated once on the first request and returned again on later calls.
			if (mVideoProgressView == null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				mVideoProgressView = inflater.inflate(R.layout.video_progress,
						null);
			}
			return mVideoProgressView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			// The super call runs first, and a hide with nothing shown stops here, so a repeated
			// hide changes nothing.
			if (mCustomDetailsView == null)
				return;

			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

			mDetailsView.setVisibility(View.VISIBLE);
			mDetailsView.onResume();
			mFullScreenViewContainer.setVisibility(View.GONE);
			mCustomDetailsView.setVisibility(View.GONE);
			mFullScreenViewContainer.removeView(mCustomDetailsView);
			// The stored callback is told only after the view is removed, and the field is cleared
			// last, so isDetailsViewShown turns false once everything is restored.
			mFullScreenViewCallback.onCustomViewHidden();
			mCustomDetailsView = null;
		}
	}
}
