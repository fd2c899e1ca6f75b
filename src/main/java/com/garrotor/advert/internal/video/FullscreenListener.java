package com.garrotor.advert.internal.video;

/**
 * Told by VideoChromeClient when a video enters or leaves full screen.
 */
public interface FullscreenListener {

	/**
	 * Called as a video takes over the screen.
	 */
	void onEnterFullscreen();

	/**
	 * The counterpart of onEnterFullscreen.
	 */
	void onExitFullscreen();
}
