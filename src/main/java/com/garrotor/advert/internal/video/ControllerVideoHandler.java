/*
 * Maps the video activity's lifecycle onto a VideoChromeClient: resume refocuses and resumes its
 * active web view, pause stops the fullscreen video, and destroy releases it.
 */
package com.garrotor.advert.internal.video;

/**
 * Handles video lifecycle actions through the associated VideoChromeClient.
 *
 */
public class ControllerVideoHandler implements VideoHandler {

	private VideoChromeClient controller;

	public ControllerVideoHandler(VideoChromeClient controller) {
		this.controller = controller;
	}

	@Override
	public void onResume() {
		VideoWebView activeWebView = controller.getActiveWebView();
		
		if (activeWebView != null) {
			new ResumeVideoAction().apply(activeWebView);
		}
	}

	@Override
	public void onPause(boolean configChange, boolean finishing, int changingConfigurations) {
		controller.stopVideo();
	}

	@Override
	public void onDestroy() {
		controller.releaseVideo();
		// Cleared after the release so the controller no longer holds the listener.
		controller.setCompletionListener(null);
	}

}
