/*
 * Tears down a video web view only once. A view already marked destroyed is only logged. Otherwise
 * the view loses focus, stops loading, is taken out of its parent and is then destroyed.
 */
package com.garrotor.advert.internal.video;

import android.view.ViewGroup;
import android.view.ViewParent;

import com.garrotor.advert.internal.Logger;

/**
 * Destroys a video WebView.
 * 
 */
public class VideoWebViewDestroyer implements WebViewAction
{
	@Override
	public void apply(VideoWebView webView)
	{
		Logger.log("Destroying video web view " + webView.hashCode());
		
		if (webView.isDestroyed())
		{
			Logger.log("Video webView already destroyed");
		}
		else
		{
			webView.clearFocus();
			webView.stopLoading();
	
			// Detach from parent before destroying.
			ViewParent parent = webView.getParent();
			if (parent != null && parent instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup)parent;
				vg.removeView(webView);
			}
			
			webView.destroy();
		}
	}
}
