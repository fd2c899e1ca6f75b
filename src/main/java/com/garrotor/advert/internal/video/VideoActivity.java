/*
 * Shows a video view fullscreen for a VideoChromeClient taken from the intent data. In onCreate
 * the controller must accept the activity, or the activity finishes at once. Once accepted, a
 * version-specific handler receives the lifecycle calls, and the activity listens for completion
 * and for fullscreen exit, both of which finish it. releaseResources tears down the handler and
 * the controller on a finishing pause, or when the container is hidden while paused.
 */
package com.garrotor.advert.internal.video;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.garrotor.advert.internal.BaseAdActivity;

/**
 * Hosts a video view in fullscreen.
 */
public class VideoActivity extends BaseAdActivity implements MediaPlayer.OnCompletionListener, FullscreenListener {

	/**
	 * Carries the controller as the activity's intent data, which onCreate reads back. A null
	 * controller makes the activity finish.
	 */
	public static class ControllerHolder {

		private VideoChromeClient controller;
		
		public ControllerHolder(VideoChromeClient controller) {
			this.controller = controller;
		}
		
		public VideoChromeClient getController() {
			return controller;
		}
		
	}
	
	private class VideoContainer extends FrameLayout {

		public VideoContainer(Context context) {
			super(context);
		}
		
		@Override
		protected void onVisibilityChanged(View changedView, int visibility) {
			super.onVisibilityChanged(changedView, visibility);
			
			if (visibility == VISIBLE) {
				return;
			}
			
			// Hidden while paused: the release happens here because onPause releases only when the
			// activity is already finishing.
			if (paused) {
				releaseResources();
				
				Activity activity = getActivity();
				
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
		
	}
	
	/**
	 * Set in onPause and cleared in onResume, each before the super call. VideoContainer reads it.
	 */
	private boolean paused = false;
	
	private VideoHandler controllerHandler;
	
	private VideoChromeClient controller;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		Activity activity = getActivity();
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    	}
    	
    	activity.setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	
		controller = ((ControllerHolder) getIntentData()).getController();
		
		if (controller == null) {
			activity.finish();			
		} else if (!controller.acceptActivity(this)) {
			controller = null;
			activity.finish();
		} else {
			controllerHandler = HandlerFactory.createControllerHandler(activity, controller);
			controller.setCompletionListener(this);
			controller.addFullscreenListener(this);
		}
		
    	Window window = activity.getWindow();
    	
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);		
    }
	
	@Override
	public Object getSystemService(String name) {
		Object systemService = null;
		
		// The window service stays the activity's own. Every other service comes from the active
		// web view's activity context when there is one.
		if (name.equals(Context.WINDOW_SERVICE)) {
			systemService = super.getSystemService(name);
		} else {
			// use the service of the associated web view's context
			if (controller != null) {
				VideoWebView webView = controller.getActiveWebView();
				
				if (webView != null) {
					return webView.getActivityContext().getSystemService(name);
				}
			}
			
			// otherwise use default implementation
			systemService = super.getSystemService(name);
		}
		
		return systemService;
	}

	@Override
	public void onResume() {
		paused = false;
		
		super.onResume();
		
		if (controllerHandler != null) {
			controllerHandler.onResume();
		}
	}

	@Override
	public void onPause() {
		paused = true;
		
		super.onPause();

		Activity activity = getActivity();
		
		boolean finishing = activity.isFinishing();

		if (controllerHandler != null) {
			controllerHandler.onPause(false, finishing, activity.getChangingConfigurations());
		}
		
		// Only a finishing pause releases; an ordinary pause keeps the controller so that onResume
		// can resume the video.
		if (finishing) {
			releaseResources();
		}
	}
	
	/**
	 * Repeated calls are harmless: each part is nulled after release, so a later call from onPause
	 * after VideoContainer has already released does nothing.
	 */
	private void releaseResources() {
		if (controllerHandler != null) {
			controllerHandler.onDestroy();
			controllerHandler = null;
		}
		
		if (controller != null) {
			// Hiding the custom view notifies listeners, which still include this activity, so
			// onExitFullscreen runs before the listener is removed.
			if (controller.isFullscreen()) {
				controller.onHideCustomView();
			}
			
			controller.removeFullscreenListener(this);
			controller = null;
		}		
	}
	
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Finishing leads to onPause with isFinishing true, which then releases resources.
		getActivity().finish();
	}

	public void setVideoView(View view) {
		Activity activity = getActivity();
		
		VideoContainer container = new VideoContainer(activity);
		container.setBackgroundResource(android.R.color.black);
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		activity.setContentView(container);
	}

	@Override
	public void onEnterFullscreen() {
	}

	@Override
	public void onExitFullscreen() {
		Activity activity = getActivity();
		
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}
	
}
