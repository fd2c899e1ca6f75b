package com.garrotor.advert.internal.video;

/**
 * Lifecycle calls that a host passes to a video web view or to its fullscreen controller.
 */
public interface VideoHandler {

	void onResume();

	/**
	 * The flags let a handler tell a configuration change or a finishing host from a plain pause.
	 */
	void onPause(boolean configChange, boolean finishing, int changingConfigurations);

	void onDestroy();
}
