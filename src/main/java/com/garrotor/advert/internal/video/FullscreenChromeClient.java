package com.garrotor.advert.internal.video;

import android.view.View;
import android.webkit.WebChromeClient;

/**
 * Common interface for modern and legacy WebView fullscreen implementations.
 *
 */

public interface FullscreenChromeClient
{
	/**
	 * Shows the given view fullscreen.
	 *
	 * @param fullscreenView the view to be shown in the Activity
	 * @param callback the standard callback
	 * @return false when the view is refused, or a second show hid the pending one instead
	 * @see WebChromeClient.CustomViewCallback
	 */
	boolean showCustomView(View fullscreenView, WebChromeClient.CustomViewCallback callback);

	/**
	 * Hides the fullscreen view and releases its references.
	 *
	 * @see WebChromeClient.CustomViewCallback
	 */
	void hideCustomView();

	/**
	 * Attaches the pending fullscreen view to the given activity. Returns false when there is none
	 * or it still has a parent.
	 */
	boolean addFullscreenVideoView(VideoActivity videoActivity);

	/**
	 * Detaches the view as far as needed and has the host hide it.
	 */
	void removeFullscreenVideoView();

	/**
	 * Pauses playback where possible; failures are only logged.
	 */
	void pauseFullscreenVideoView();

	void showFullscreenMediaControls();
}
