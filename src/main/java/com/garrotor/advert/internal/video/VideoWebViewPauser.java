package com.garrotor.advert.internal.video;

import com.garrotor.advert.internal.Logger;

/**
 * Pauses a video WebView.
 * 
 */
public class VideoWebViewPauser implements WebViewAction
{
	/**
	 *	Pauses the web view.
	 */
	@Override
	public void apply(VideoWebView webView)
	{
		Logger.log("Pausing video web view " + webView.hashCode());

		try
		{
			// Pauses even while fullscreen, unlike VideoWebViewSuspender. Exceptions are
			// swallowed.
			webView.pauseWebView();
		}
		catch (Exception ex)
		{
			// Failures while pausing are ignored.
		}
	}
}
