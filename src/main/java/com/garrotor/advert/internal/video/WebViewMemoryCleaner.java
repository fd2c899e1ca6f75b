/*
 * Clears static state held inside the older WebView internals. The passed web view is not used,
 * because this state belongs to the class and not to one view.
 */
package com.garrotor.advert.internal.video;

import android.webkit.WebView;

import com.garrotor.advert.internal.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Cleans up static cached objects of the WebView internals.
 * 
 */

public class WebViewMemoryCleaner implements WebViewAction 
{
	@Override
	public void apply(VideoWebView webView)
	{
		Logger.log("Cleaning memory");
		
		clearStaticCaches();
	}
	
	/**
	 * Clears the static config callback of the browser frame through reflection.
	 */
	private void clearStaticCaches()
	{
		try
		{
			// Walks the declared types of WebView's mWebViewCore and of that class's mBrowserFrame
			// to reach the static sConfigCallback. Any missing field throws, and the whole cleanup
			// is then skipped.
			Class<?> webViewCore = WebView.class.getDeclaredField("mWebViewCore").getType();
			Class<?> browserFrame = webViewCore.getDeclaredField("mBrowserFrame").getType();
			Field configCallbackField = browserFrame.getDeclaredField("sConfigCallback");
			configCallbackField.setAccessible(true);
			Object configCallback = configCallbackField.get(null);
			
			if (configCallback != null)
			{
				Field mHandlersField = configCallbackField.getType().getDeclaredField("mHandlers");
				mHandlersField.setAccessible(true);
				Object mHandlers = mHandlersField.get(configCallback);
				if (mHandlers != null)
				{
					((ArrayList<?>)mHandlers).clear();
				}
				
				Field mWindowManagerField = configCallbackField.getType().getDeclaredField("mWindowManager");
				mWindowManagerField.setAccessible(true);
				mWindowManagerField.set(configCallback, null);
				
				// The handler list and the window manager are emptied first, and only then is the
				// static field itself set to null.
				configCallbackField.set(null, null);
			}
		}
		catch (Exception ignored)
		{ 
		}
	}
}
