package com.garrotor.advert.internal.video;

import android.content.Context;
import android.os.Build;

/**
 * Provides different implementations for video operations based on the Android platform version.
 *
 */
public class HandlerFactory {

	/**
	 * Returns the VideoHandler implementation that handles video-related operations on the given web view. 
	 */
	static VideoHandler createWebViewHandler(Context context, VideoWebView webView) {
		VideoHandler handler;
		
		// KITKAT and later use the plain handler. HONEYCOMB up to KITKAT also releases HTML5
		// video. Older versions only tear the web view down on destroy.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			handler = new WebViewVideoHandler(webView);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			handler = new HoneycombVideoHandler(webView);
		}  else {
			handler = new NoOpVideoHandler(webView);
		}
		
		return handler;
	}
	
	/**
	 * Returns the VideoHandler implementation that takes care of video actions in the context of the video activity.
	 */
	static VideoHandler createControllerHandler(Context context, VideoChromeClient controller) {
		VideoHandler handler;
		
		// Before KITKAT, destroying also clears fullscreen audio-focus listeners.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			handler = new ControllerVideoHandler(controller);
		} else {
			handler = new LegacyControllerHandler(context, controller);
		}
		
		return handler;
	}
	
	/**
	 * Returns the FullscreenChromeClient implementation for the running platform version.
	 */
	static FullscreenChromeClient createVideoController(VideoChromeClient videoChromeClient) {
		FullscreenChromeClient controller;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			controller = new ModernFullscreenChromeClient(videoChromeClient);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && 
					Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			controller = new PausingFullscreenChromeClient(videoChromeClient);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			controller = new LegacyFullscreenChromeClient(videoChromeClient);
		} else {
			controller = new PreHoneycombFullscreenChromeClient(videoChromeClient);
		}
		
		return controller;
	}
	
	static ActivityContextWrapper createContextWrapper(Context context) {
		ActivityContextWrapper wrapper;
		
		// From JELLY_BEAN on, the wrapper also hooks WAKE_LOCK checks to patch the video player.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			wrapper = new ActivityContextWrapper(context);
		} else {
			wrapper = new PermissionAwareContext(context);
		}
		
		return wrapper;
	}
	
}
