/*
 * Web chrome client for a VideoWebView. It routes HTML5 fullscreen video through a
 * platform-specific FullscreenChromeClient chosen at construction, and tracks whether fullscreen
 * is showing for registered listeners. Pop-up windows are replaced by a throwaway web view whose
 * first navigation goes back to the parent. JavaScript dialogs are cancelled when the web view's
 * context is not an Activity. VideoActivity calls acceptActivity, stopVideo and releaseVideo to
 * drive the fullscreen view through its lifecycle.
 */
package com.garrotor.advert.internal.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.garrotor.advert.internal.Logger;
import com.garrotor.advert.internal.UrlInterceptor;
import com.garrotor.advert.internal.WebViewClientProvider;

import java.util.ArrayList;
import java.util.List;

public class VideoChromeClient extends WebChromeClient {

	/**
	 * Client for a throwaway pop-up web view: it catches the pop-up's first URL load and hands
	 * that URL to the parent web view.
	 */
	private class PopupWebViewClient extends WebViewClient {

		private WebView parentView;

		public PopupWebViewClient(WebView parentWebView) {
			this.parentView = parentWebView;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView popupWebView, String url) {
			Logger.debug("intercept opening new window for " + url);

			boolean handled = false;

			// The parent's own client gets the first chance when it can intercept URLs. If it
			// cannot, or it declines, the parent just loads the URL.
			if (parentView instanceof WebViewClientProvider) {
				WebViewClient parentClient = ((WebViewClientProvider) parentView).getWebViewClient();

				if (parentClient != null && parentClient instanceof UrlInterceptor) {
					handled = ((UrlInterceptor) parentClient).interceptUrl(parentView, url);
				}
			}

			if (!handled) {
				parentView.loadUrl(url);
			}

			// The pop-up is used once: the parent reference is dropped and the pop-up destroyed.
			// Returning true stops the pop-up from loading the URL itself.
			parentView = null;

			popupWebView.destroy();

			return true;
		}

	}

	private boolean fullscreen = false;

	private List<FullscreenListener> fullscreenListeners = new ArrayList<FullscreenListener>();

	private VideoWebView webView;

	private FullscreenChromeClient videoController;

	protected View loadingView;

	protected MediaPlayer.OnCompletionListener completionListener;

	public VideoChromeClient(VideoWebView webView) {
		this.webView = webView;
		videoController = HandlerFactory.createVideoController(this);
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
		// Built on the application context, so the pop-up keeps no reference to an activity
		// context.
		WebView popUpView = new WebView(view.getContext().getApplicationContext());
		popUpView.setWebViewClient(new PopupWebViewClient(view));

		// The new web view goes back to WebView through the transport carried in the message.
		// Returning true tells WebView that a window was created.
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(popUpView);
		resultMsg.sendToTarget();

		return true;
	}

	/**
	 * Dialogs need an Activity context. For any other context the JS result is cancelled so the
	 * page's script is not left waiting, and callers return true to skip the default handling.
	 */
	private boolean cancelIfNotActivity(Context context, JsResult result) {
		boolean cancelled = false;

		if (!(context instanceof Activity)) {
			result.cancel();
			cancelled = true;
		}

		return cancelled;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
		boolean handled = false;

		if (cancelIfNotActivity(view.getContext(), result)) {
			Logger.warn("Cannot create alert dialog with message: \"" + message + "\"");
			handled = true;
		} else {
			handled = super.onJsAlert(view, url, message, result);
		}

		return handled;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
		boolean handled = false;

		if (cancelIfNotActivity(view.getContext(), result)) {
			Logger.warn("Cannot create confirm dialog with message: \"" + message + "\"");
			handled = true;
		} else {
			handled = super.onJsConfirm(view, url, message, result);
		}

		return handled;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		boolean handled = false;

		if (cancelIfNotActivity(view.getContext(), result)) {
			Logger.warn("Cannot create prompt dialog with message: \"" + message + "\"");
			handled = true;
		} else {
			handled = super.onJsPrompt(view, url, message, defaultValue, result);
		}

		return handled;
	}

	public void setCompletionListener(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	public MediaPlayer.OnCompletionListener getCompletionListener() {
		return completionListener;
	}

	public boolean isFullscreen() {
		return fullscreen;
	}

	protected VideoWebView getWebView() {
		return webView;
	}

	@Override
	public View getVideoLoadingProgressView() {
		// The spinner is stored so that removeLoadingView can take it off screen later.
		ProgressBar spinner = new ProgressBar(webView.getContext());
		spinner.setIndeterminate(true);
		spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		loadingView = spinner;

		return spinner;
	}

	/**
	 * Precondition: a spinner from getVideoLoadingProgressView must be stored, because loadingView
	 * is used without a null check and is cleared at the end.
	 */
	public void removeLoadingView() {
		loadingView.setVisibility(View.GONE);

		ViewParent parent = loadingView.getParent();

		if (parent != null && parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(loadingView);
		}

		loadingView = null;
	}

	/**
	 * This variant ignores the requested orientation and goes through the two-argument path.
	 */
	@Override
	public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		onShowCustomView(view, callback);
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// The fullscreen flag changes only after the controller has shown the view, so listeners
		// see the view already in place, and not when the controller refused the view.
		super.onShowCustomView(view, callback);

		if (videoController.showCustomView(view, callback)) {
			setFullscreen(true);
		}
	}

	@Override
	public void onHideCustomView() {
		// Listeners are told that fullscreen ended on every hide, whether or not an earlier show
		// had succeeded.
		super.onHideCustomView();

		videoController.hideCustomView();

		setFullscreen(false);
	}

	private void setFullscreen(boolean fullscreen) {
		this.fullscreen = fullscreen;

		notifyFullscreenListeners();
	}

	/**
	 * Drops the web view and the completion listener. Afterwards getActiveWebView returns null, so
	 * ControllerVideoHandler.onResume does nothing.
	 */
	public void clearReferences() {
		webView = null;
		completionListener = null;
	}

	public VideoWebView getActiveWebView() {
		return webView;
	}

	public void addFullscreenListener(FullscreenListener listener) {
		// Duplicates are ignored, so a listener added twice is notified only once per change.
		if (!fullscreenListeners.contains(listener)) {
			fullscreenListeners.add(listener);

			Logger.debug("Video fullscreen listener registered");
		}
	}

	public void removeFullscreenListener(FullscreenListener listener) {
		if (fullscreenListeners.remove(listener)) {
			Logger.debug("Video fullscreen listener unregistered");
		}
	}

	/**
	 * Each listener gets the call that matches the current flag, in registration order.
	 */
	private void notifyFullscreenListeners() {
		Logger.debug("Video fullscreen - notifying " + fullscreenListeners.size() + " listeners.");

		if (fullscreenListeners.size() == 0) {
			return;
		}

		for (FullscreenListener listener : fullscreenListeners) {
			if (fullscreen) {
				listener.onEnterFullscreen();
			} else {
				listener.onExitFullscreen();
			}
		}
	}

	/**
	 * VideoActivity calls this from onCreate. A false result makes the activity finish without
	 * registering any listeners.
	 */
	protected boolean acceptActivity(VideoActivity videoActivity) {
		return videoController.addFullscreenVideoView(videoActivity);
	}

	protected void prepareVideo() {
		videoController.showFullscreenMediaControls();
	}

	protected void stopVideo() {
		videoController.pauseFullscreenVideoView();
	}

	protected void releaseVideo() {
		videoController.removeFullscreenVideoView();
	}
}
