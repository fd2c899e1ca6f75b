package com.garrotor.advert.internal.video;

import com.garrotor.advert.internal.Logger;

/**
 * Suspends a video WebView.
 * 
 */
public class VideoWebViewSuspender implements WebViewAction
{
	/**
	 *	Pauses the web view unless it is in fullscreen.
	 */
	@Override
	public void apply(VideoWebView webView)
	{
		Logger.log("Pausing video web view " + webView.hashCode());

		try
		{
			// Skipped while fullscreen, so a fullscreen view keeps running. Exceptions are
			// swallowed.
			webView.pauseUnlessFullscreen();
		}
		catch (Exception ex)
		{
			// Failures while pausing are ignored.
		}
	}
}
