/*
 * Handles fullscreen video by keeping the custom view and callback that WebView offers, starting
 * the video activity with a holder for the host chrome client, and letting that activity take the
 * kept view through addFullscreenVideoView. Teardown goes the other way: removeFullscreenVideoView
 * detaches the view from its parent and asks the host's onHideCustomView to end the session.
 * hideCustomView only notifies the callback and clears the kept references. A non-null callback
 * marks a pending session.
 */
package com.garrotor.advert.internal.video;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

import com.garrotor.advert.AdActivity;
import com.garrotor.advert.internal.FullscreenHost;
import com.garrotor.advert.internal.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Android 4.4 and later
 *
 */

public class ModernFullscreenChromeClient implements FullscreenChromeClient
{
	private VideoChromeClient host;
	private View fullscreenView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public ModernFullscreenChromeClient(VideoChromeClient host)
	{
		this.host = host;
	}

	@Override
	public boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback)
	{
		Logger.log("VideoWebChromeClient - API 19+ - onShowCustomView");

    	if (!(view instanceof FrameLayout))
    	{
    		return false;
    	}

    	// A second show while a callback is kept ends the current session through the host and
    	// refuses the new view.
    	if (customViewCallback != null)
    	{
    		host.onHideCustomView();
    		return false;
    	}

		fullscreenView = view;
		customViewCallback = callback;

    	VideoWebView webView = host.getWebView();
		Intent intent = AdActivity.createIntent(webView.getContext(), FullscreenHost.VIDEO_ACTIVITY, new VideoActivity.ControllerHolder(host), false);
		webView.getActivity().startActivity(intent);
		return true;
	}

	@Override
	public void hideCustomView()
	{
		Logger.log("VideoWebChromeClient - API 19+ - onHideCustomView");

		// Nothing in the view hierarchy is touched here; detaching happens in
		// removeFullscreenVideoView.
		if (customViewCallback != null)
		{
			String callbackClassName = customViewCallback.getClass().getName();
			// Callbacks from a class whose name contains ".chromium." are skipped, and the
			// references are cleared in every case.
			if (!callbackClassName.contains(".chromium."))
			{
				customViewCallback.onCustomViewHidden();
			}
		}

		fullscreenView = null;
		customViewCallback = null;
	}

	@Override
	public boolean addFullscreenVideoView(VideoActivity videoActivity)
	{
		Logger.log("VideoWebChromeClient - API 19+ - addFullscreenVideoView");

		boolean success = false;
		// A view that still has a parent is refused, so the activity learns through false that
		// nothing was placed.
		if (fullscreenView != null && fullscreenView.getParent() == null)
		{
			// This lets getHostSystemService return the video activity's window service while
			// fullscreen.
			host.getWebView().setContextRef(videoActivity.getActivity());
			videoActivity.setVideoView(fullscreenView);
			success = true;
		}

		return success;
    }

	@Override
	public void removeFullscreenVideoView( )
	{
		Logger.log("VideoWebChromeClient - API 19+ - removeFullscreenVideoView");

		if (fullscreenView != null)
		{
			ViewParent parent = fullscreenView.getParent();
			if (parent != null && parent instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup)parent;
				// Only the fullscreen view is removed, and any siblings stay in that parent.
				vg.removeView(fullscreenView);
			}
		}

		host.onHideCustomView( );
	}

    /**
     * This code is accessing hidden interfaces in Android and therefore it won't even work for all devices.
     */
	@Override
	public void pauseFullscreenVideoView()
	{
		Logger.log("VideoWebChromeClient - API 19+ - pauseFullscreenVideoView");

		if (fullscreenView != null)
		{
			FrameLayout frameLayout = (FrameLayout) fullscreenView;
			View focusedChild = frameLayout.getFocusedChild();

			try
			{
				String className = "com.android.org.chromium.content.browser.ContentVideoView$VideoSurfaceView";
				Class<?> videoSurfaceViewClass = Class.forName(className);
				Field videoViewField = videoSurfaceViewClass.getDeclaredField("this$0");
				videoViewField.setAccessible(true);

				// pause is looked up directly on the type of the enclosing-instance field, with
				// public inherited methods included.
				Class<?> videoViewClass = videoViewField.getType();
				Method pauseMethod = videoViewClass.getMethod("pause");
				// A missing class, a missing field or a null focused child throws here. The
				// exception is caught and logged, so pausing fails quietly when the internals
				// differ.
				Object videoView = videoViewField.get(focusedChild);
				pauseMethod.invoke(videoView);
			}
			catch (Exception ex)
			{
				Logger.logError("Failed to pause fullscreen video. Not instance of ContentVideoView!?", ex);
			}
		}
	}

	@Override
	public void showFullscreenMediaControls() 
	{
		// Only logs, and this client shows no controls.
		Logger.log("VideoWebChromeClient - API 19+ - showFullscreenMediaControls");
	}
}
