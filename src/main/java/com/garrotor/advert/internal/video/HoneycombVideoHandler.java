package com.garrotor.advert.internal.video;

/**
 * Takes care of video actions on the associated VideoWebView.
 *
 */
public class HoneycombVideoHandler extends WebViewVideoHandler {

	public HoneycombVideoHandler(VideoWebView webView) {
		super(webView);
	}
	
	/**
	 * After the base teardown, releases HTML5 video and clears inline-video audio-focus listeners
	 * on the application context.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		new Html5VideoReleaser().apply(webView);
		
		WebViewLeakFixer.clearInlineVideo(webView.getContext().getApplicationContext());
	}

}
