package com.garrotor.advert.internal;

import android.webkit.WebView;

/**
 * Implemented by a web view client that can take a URL itself, such as the target of a
 * window.open popup, instead of having it loaded in the web view.
 */
public interface UrlInterceptor {

	/**
	 * Returns true when the URL was handled and must not be loaded.
	 */
	boolean interceptUrl(WebView view, String url);
}
