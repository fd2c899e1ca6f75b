package com.garrotor.advert.internal.video;

/**
 * A single operation that handlers apply to a VideoWebView.
 */
public interface WebViewAction {

	void apply(VideoWebView target);

}
