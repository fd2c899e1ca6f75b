package com.garrotor.advert.internal;

import android.webkit.WebViewClient;

/**
 * Implemented by a web view that hands out the client it was given (WebView itself has no getter
 * before API 26).
 */
public interface WebViewClientProvider {

	WebViewClient getWebViewClient();
}
