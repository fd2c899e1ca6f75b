/*
 * Extends the controller handler's destroy step. It removes fullscreen video listeners from the
 * audio service, looked up through the given context, the active web view's context and the
 * application context.
 */
package com.garrotor.advert.internal.video;

import android.content.Context;

/**
 * ControllerVideoHandler that also clears fullscreen video listeners when destroyed.
 */
public class LegacyControllerHandler extends ControllerVideoHandler {

	private Context context;
	
	/**
	 * Kept in this class because the parent's controller field is private.
	 */
	private VideoChromeClient controller;

	public LegacyControllerHandler(Context context, VideoChromeClient controller) {
		super(controller);
		
		this.context = context;
		this.controller = controller;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		WebViewLeakFixer.clearFullScreenVideo(context);
		
		VideoWebView webView = controller.getActiveWebView();
		
		if (webView != null) {
			WebViewLeakFixer.clearFullScreenVideo(webView.getContext());
		}
		
		WebViewLeakFixer.clearFullScreenVideo(context.getApplicationContext());
	}

}
