package com.garrotor.advert.internal;

/**
 * Names the BaseAdActivity delegate that AdActivity hosts for an intent.
 */
public enum FullscreenHost {
	/** Shows a web view's HTML5 video full screen (VideoActivity). */
	VIDEO_ACTIVITY
}
