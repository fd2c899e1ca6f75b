/*
 * A WebView that must be built from an Activity. It keeps that activity, its own chrome client and
 * a helper made by HandlerFactory. Host lifecycle calls are forwarded to the helper, with a flag
 * for playing video. pauseWebView sets a paused flag, so resumeIfPaused acts only after it. Only
 * VideoWebViewClient and VideoChromeClient instances are accepted, and the chrome client's
 * fullscreen state decides whether pausing is skipped and whether getHostSystemService hands out a
 * window service. destroy clears the chrome client and the activity, so methods that read the
 * activity need a web view that has not been destroyed.
 */
package com.garrotor.advert.internal.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrotor.advert.internal.Logger;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class VideoWebView extends WebView
{
	private boolean paused = false;
	private boolean destroyed = false;
	private VideoChromeClient chromeClient;
	
	private Activity activity;
	/**
	 * The reference is weak, so holding the video activity here does not keep it alive. It starts
	 * empty, so get returns null until setContextRef is called.
	 */
	private WeakReference<Context> contextRef = new WeakReference<Context>(null);
	private VideoHandler webViewHelper;

	public VideoWebView(Activity activity)
	{
		// The base WebView gets a wrapper made over the application context, not the activity, and
		// the activity is kept separately.
		super(HandlerFactory.createContextWrapper(activity.getApplicationContext()));
		this.activity = activity;
		initialize(activity);
	}

	protected VideoWebView(Context context, AttributeSet attrs)
	{
        super(context, attrs);
		// Throws after the base constructor has run, so creating this view from a layout always
		// fails.
		throw new IllegalStateException("dont use this constructor");
	}

	protected VideoWebView(Context context, AttributeSet attrs, int defStyle)
	{
        super(context, attrs, defStyle);
		throw new IllegalStateException("dont use this constructor");
	}

	private void initialize(Activity activity)
	{
		// Hand this WebView to the wrapping context.
		Context context = getContext();
		// Only an ActivityContextWrapper gets the link back to this view, and any other context is
		// left alone.
		if (context instanceof ActivityContextWrapper)
		{
			((ActivityContextWrapper)context).setWebView(this);
		}

		webViewHelper = HandlerFactory.createWebViewHandler(getAppContext(), this);

		// Applies to API 18 and below only.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			// Do not save the password for the regular WebView
			WebSettings settings = getSettings();
			settings.setSavePassword(false);
		}
	}

	public void setActivity(Activity activity)
	{
		this.activity = activity;
	}

	public Context getActivity()
	{
		return activity;
	}

	/**
	 * Get the activity context.
	 * Returns the same as getActivity().
	 */
	public Context getActivityContext()
	{
		return activity;
	}

	/**
	 * Get the application context.
	 */
	public Context getAppContext()
	{
		return activity.getApplicationContext();
	}

	/**
	 * Set the context reference, which is used by getHostSystemService().
	 */
	public void setContextRef(Context context)
	{
		contextRef = new WeakReference<Context>(context);
	}

	public void release()
	{
		webViewHelper.onDestroy();
	}

	public void onHostStopped()
	{
		// Stopping always reports that no video is playing. Finish and configuration state are
		// read from the kept activity.
		dispatchHostState(false, activity.isFinishing(), activity.getChangingConfigurations());
	}

	public void onHostPaused(boolean video)
	{
		dispatchHostState(video, activity.isFinishing(), activity.getChangingConfigurations());
	}

	public void onHostPausedWithConfig(boolean isFinishing, int changingConfigsMask)
	{
		dispatchHostState(false, isFinishing, changingConfigsMask);
	}

	public void dispatchHostState(boolean playingVideo, boolean isFinishing, int changingConfigsMask)
	{
		webViewHelper.onPause(playingVideo, isFinishing, changingConfigsMask);
	}

	public void onHostResumed()
	{
		webViewHelper.onResume();
	}

	public Object getHostSystemService(String name)
	{
		// Any service other than these two gives null. For example, WINDOW_SERVICE while not
		// fullscreen gives null, and so does AUDIO_SERVICE once activity is null.
		Object result = null;
		
		// The audio service always comes from the application context.
		if (name.equals(Context.AUDIO_SERVICE) && activity != null)
		{
			result = activity.getApplicationContext().getSystemService(name);
		}
    	else
    	{
    		boolean isFullscreen = chromeClient != null && chromeClient.isFullscreen();
    		if (isFullscreen)
    		{
    			// Deliver the window manager only while fullscreen.
    			Context context = contextRef.get();
    			if (context != null && name.equals(Context.WINDOW_SERVICE))
    			{
    				result = context.getSystemService(name);
    			}
    		}	
    	}

		return result;
	}

	@Override
	public void setWebViewClient(WebViewClient client)
	{
		// Any other client type, null included, throws before the base class sees it.
		if (!(client instanceof VideoWebViewClient))
		{
			throw new IllegalStateException("client is not instance of VideoWebViewClient");
		}
		
		super.setWebViewClient(client);
		onWebViewClientSet(client);
	}

	protected void onWebViewClientSet(WebViewClient client)
	{
	}

	@Override
	public void setWebChromeClient(WebChromeClient client)
	{
		if (!(client instanceof VideoChromeClient))
		{
			throw new IllegalStateException("client is not instance of VideoWebChromeClient");
		}
		
		// The client is kept so that fullscreen checks and destroy can reach it.
		chromeClient = (VideoChromeClient)client;
		super.setWebChromeClient(client);
	}

	@SuppressLint("NewApi")
	public void resumeIfPaused()
	{
		if (this.paused)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			{
				onResume();
			}
			else
			{
				// WebView.onResume() is not available on pre-11 Android versions.
				try
				{
					Method onResume = WebView.class.getMethod("onResume");
					onResume.invoke(this);
				}
				catch (Exception ignored)
				{ 
				}
			}
			
			// The flag is cleared even when the reflective call failed.
			this.paused = false;
		}
	}

	public void pauseUnlessFullscreen()
	{
		boolean isFullscreen = chromeClient != null && chromeClient.isFullscreen();
		// In fullscreen the view keeps running and the paused flag stays unchanged.
		if (isFullscreen)
		{
			Logger.log("Pausing video web view " + hashCode() + " - CANCELED!!!");
		}
		else
		{
			pauseWebView();
		}
	}
	
    @SuppressLint("NewApi")
	public void pauseWebView() 
    {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			onPause();
		}
		else
		{
			// WebView.onPause() is not available on pre-11 Android versions.
			try
			{
				Method onPause = WebView.class.getMethod("onPause");
				onPause.invoke(this);
			}
			catch (Exception ignored)
			{ 
			}
		}

		// The flag is set even if the reflective call failed, so a later resumeIfPaused still
		// tries to resume.
		this.paused = true;
	}
	
	@Override
	public void destroy()
	{
		if (chromeClient != null)
		{
			// References are cleared before the base destroy. The destroyed flag and the null
			// activity set afterwards make calls that read the activity unusable.
			chromeClient.clearReferences();
			chromeClient = null;
		}

		super.destroy();
		destroyed = true;
		activity = null;
	}

	public boolean isPaused()
	{
		return this.paused;
	}
	
	public boolean isDestroyed()
	{
		return this.destroyed;
	}
}
