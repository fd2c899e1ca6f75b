package com.garrotor.advert.internal.video;

/**
 * A single operation that handlers apply to a VideoWebView through resume.
 */
public interface WebViewAction {

	void resume(VideoWebView target);

}
