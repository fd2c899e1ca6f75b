/*
 * Releases the HTML5 video player that the WebView internals keep in static fields, but only when
 * that player belongs to the given web view. The constructor caches, by reflection, the proxy
 * class, its web view field and the getWebView method of the classic WebView. Each apply call then
 * reads the current static proxy, checks its owner through isCurrentProxy, and pauses, resets and
 * releases the player. Any lookup or call that fails is swallowed, and the player is left as it
 * was.
 */
package com.garrotor.advert.internal.video;

import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Releases the HTML5 video player that belongs to a given WebView.
 * 
 */

public class Html5VideoReleaser implements WebViewAction
{
    private Class<?> proxyClass;
    private Field webViewField;
    private Method getWebViewMethod;

	/**
	 * If a class or member is absent, the fields assigned before that point stay set and the rest
	 * stay null. A null webViewField later makes isCurrentProxy throw inside its own catch, so it
	 * returns false.
	 */
	public Html5VideoReleaser()
	{
        try
        {
            proxyClass = Class.forName("android.webkit.HTML5VideoViewProxy");
            webViewField = proxyClass.getDeclaredField("mWebView");
            webViewField.setAccessible(true);

            String className = "android.webkit.WebViewClassic"; //$NON-NLS-1$
            Class<?> webViewClassicClass = Class.forName(className);
            getWebViewMethod = webViewClassicClass.getDeclaredMethod("getWebView"); //$NON-NLS-1$
        }
        catch (Exception ignored) 
        {
        	// The hidden classes may be missing on this device.
        }
	}
	
	@Override
	public void apply(VideoWebView webView)
	{
		// This code is accessing hidden interfaces in Android and therefore it won't even work for all devices.
		try
		{
			Class<?> htmlVideoViewClass = Class.forName("android.webkit.HTML5VideoView");
			
			Class<?> htmlVideoViewProxyClass = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer");
			Field currentProxyField = htmlVideoViewProxyClass.getDeclaredField("mCurrentProxy");
			currentProxyField.setAccessible(true);
			// The current proxy and the video view are both static fields, hence the null
			// receiver.
			Object proxy = currentProxyField.get(null);
			if (proxy != null && isCurrentProxy(proxy, webView))
			{
				Field videoViewField = htmlVideoViewProxyClass.getDeclaredField("mHTML5VideoView");
				videoViewField.setAccessible(true);
				
				Object videoView = videoViewField.get(null);
				if (videoView != null)
				{
					// Each of the three steps has its own catch, so a missing method skips only
					// that step. Any other failure from invoke reaches the outer catch, which ends
					// the release before the proxy is cleared.
					try
					{
						Method pauseAndDispatch = htmlVideoViewClass.getDeclaredMethod("pauseAndDispatch", proxyClass);
						pauseAndDispatch.invoke(videoView, proxy);
					}
					catch (NoSuchMethodException ex)
					{
					}

					try
					{
						Method resetMethod = htmlVideoViewClass.getDeclaredMethod("reset");
						resetMethod.invoke(videoView);
					}
					catch (NoSuchMethodException ex)
					{
					}
					
					try
					{
						Method releaseMethod = htmlVideoViewClass.getDeclaredMethod("release");
						releaseMethod.invoke(videoView);
					}
					catch (NoSuchMethodException ex)
					{
					}
				}
				
				if (proxy != null)
				{
					// Clearing the static proxy means a later apply call finds no current proxy
					// and does nothing.
					currentProxyField.set(null, null);
				}
			}
		}
		catch (Exception ex)
		{
		}
	}

	private boolean isCurrentProxy(Object proxy, WebView webView)
	{
		boolean result = false;
		try
		{
			Object obj_webView = webViewField.get(proxy);
			if (obj_webView != null)
			{
				String className = obj_webView.getClass().getName();
				// A WebViewClassic is unwrapped through getWebView before the compare, and any
				// other object is compared as it is. The match is by equal hashCode values.
				Object webViewClassic = className.equals("android.webkit.WebViewClassic") ? getWebViewMethod.invoke(obj_webView) : obj_webView; 
				result = webViewClassic.hashCode() == webView.hashCode();
			}
		}
		catch (Exception ignored)
		{ 
		}

		return result;
	}
}
