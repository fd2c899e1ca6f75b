/*
 * Brings a video web view back into play: it gives the view focus, then resumes it if it is
 * paused.
 */
package com.garrotor.advert.internal.video;

import com.garrotor.advert.internal.Logger;

public class ResumeVideoAction implements WebViewAction {

	@Override
	public void apply(VideoWebView target) {
		Logger.debug("Resuming video web view " + target.hashCode());
		target.requestFocus();
		target.resumeIfPaused();
	}

}
