package com.garrotor.advert.internal.video;

/**
 * Does not do anything except destroying the VideoWebView on Android versions prior to HONEYCOMB.
 *
 */
public class NoOpVideoHandler implements VideoHandler {
	
	private VideoWebView webView;
	
	public NoOpVideoHandler(VideoWebView webView) {
		this.webView = webView;
	}

	@Override
	public void onResume() {}

	@Override
	public void onPause(boolean configChange, boolean finishing, int changingConfigurations) {}

	/**
	 * Only teardown does work here. The web view is destroyed first, then its memory is cleaned.
	 */
	@Override
	public void onDestroy() {
		new VideoWebViewDestroyer().apply(webView);
		new WebViewMemoryCleaner().apply(webView);
	}

}
