/*
 * Applies lifecycle actions directly to one VideoWebView. Resume resumes it and pause suspends it.
 * Destroy calls pauseUnlessFullscreen when the view is not already paused, then destroys it.
 * Subclasses add steps through dispatch.
 */
package com.garrotor.advert.internal.video;

/**
 * Takes care of video actions on the associated VideoWebView.
 *
 */
public class WebViewVideoHandler implements VideoHandler {

	protected VideoWebView webView;
	
	public WebViewVideoHandler(VideoWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onResume() {
		dispatch(new ResumeVideoAction());
	}

	@Override
	public void onPause(boolean configChange, boolean finishing, int changingConfigurations) {
		dispatch(new VideoWebViewSuspender());	
	}

	@Override
	public void onDestroy() {
		if (!webView.isPaused()) {
			webView.pauseUnlessFullscreen();
		}
		
		dispatch(new VideoWebViewDestroyer());
	}
	
	protected void dispatch(WebViewAction action) {
		action.apply(webView);
	}
}
