/*
 * Extends the older fullscreen client by cancelling the VideoViewPatcher timer before each show.
 * The timer is cancelled even when the show then refuses the view.
 */
package com.garrotor.advert.internal.video;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * A LegacyFullscreenChromeClient that stops the timer before starting fullscreen.
 * 
 */

public class PausingFullscreenChromeClient extends LegacyFullscreenChromeClient
{
	public PausingFullscreenChromeClient(VideoChromeClient host) 
	{
		super(host);
	}
	
	@Override
	public boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback)
	{
		VideoViewPatcher.getInstance().cancelTimer();

		return super.showCustomView(view, callback);
	}
}
