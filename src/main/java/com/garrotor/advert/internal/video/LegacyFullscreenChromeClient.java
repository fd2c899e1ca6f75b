/*
 * Runs fullscreen video by keeping the custom view and callback that WebView offers and starting
 * the video activity with a holder for the host chrome client. The activity then calls
 * addFullscreenVideoView to take the kept view and to point the web view's context reference at
 * itself. removeFullscreenVideoView hands teardown to the host's onHideCustomView. hideCustomView
 * empties the view's parent, notifies the callback and drops both references. The fields are
 * shared by these calls, and a non-null callback marks a pending session.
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
 * Fullscreen handling for API 11 to 18.
 *
 */

public class LegacyFullscreenChromeClient implements FullscreenChromeClient
{
	private VideoChromeClient host;
	private View fullscreenView;
	private WebChromeClient.CustomViewCallback customViewCallback;

	public LegacyFullscreenChromeClient(VideoChromeClient host) 
	{
		this.host = host;
	}

    @Override
    public boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback) 
    {
    	Logger.log("VideoWebChromeClient - API 11-18 - onShowCustomView");
    	
    	// Only a FrameLayout is taken, because hideCustomView and pauseFullscreenVideoView cast
    	// the kept view to one.
    	if (!(view instanceof FrameLayout)) 
    	{
    		return false;
    	}
    	
    	// A second show while a session is pending ends that session through the host and refuses
    	// the new view, so at most one view is kept.
    	if (customViewCallback != null) 
    	{
            host.onHideCustomView();
            return false;
        }
    	fullscreenView = view;
    	customViewCallback = callback;
    	
    	VideoWebView webView = host.getWebView();
		// The intent is started from the web view's activity, so this needs a web view that has
		// not been destroyed, since destroy sets that activity to null.
		Intent intent = AdActivity.createIntent(webView.getContext(), FullscreenHost.VIDEO_ACTIVITY, new VideoActivity.ControllerHolder(host), false);
		webView.getActivity().startActivity(intent);
		return true;
    }

    @Override
    public void hideCustomView() 
    {
    	Logger.log("VideoWebChromeClient - API 11-18 - onHideCustomView");
    	
        if (fullscreenView != null) 
        {
        	FrameLayout frameLayout = (FrameLayout) fullscreenView;
            // The focused child is read first, so it is still known after the parent has been
            // emptied.
            View focusedChild = frameLayout.getFocusedChild();

            // Empty the parent of the fullscreen view before the callback is notified.
            ViewParent parent = fullscreenView.getParent( );
            if( parent instanceof ViewGroup )
            {
                ViewGroup vg = (ViewGroup)parent;
                // removeAllViews clears every child of that parent, not only the fullscreen view.
                vg.removeAllViews( );
            }

            if (focusedChild != null) 
            {
                WebViewLeakFixer.resetListenerInfo(focusedChild);
            }
        }
        
        if (customViewCallback != null) 
        {
        	String callbackClassName = customViewCallback.getClass().getName();
        	// A callback whose class name contains ".chromium." is not notified. Every other
        	// callback gets onCustomViewHidden, and the references are cleared either way.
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
    	Logger.log("VideoWebChromeClient - API 11-18 - addFullscreenVideoView");
    	
		boolean success = false;
		// A view that still has a parent is refused, and false tells the activity that nothing was
		// added.
		if (fullscreenView != null && fullscreenView.getParent() == null)
		{
			// With the context reference on the video activity, getHostSystemService can hand out
			// that activity's window service while fullscreen.
			host.getWebView().setContextRef(videoActivity.getActivity());
			videoActivity.setVideoView(fullscreenView);
			success = true;
		}
		
		return success;
    }

    @Override
	public void removeFullscreenVideoView( ) 
    {
    	Logger.log("VideoWebChromeClient - API 11-18 - removeFullscreenVideoView");
		// The view is not detached here; hideCustomView empties its parent when it runs.
		host.onHideCustomView( );
    }
    
    @Override
    public void showFullscreenMediaControls() 
    {
    }
    
    /**
     * This code is accessing hidden interfaces in Android and therefore it won't even work for all devices.
     */
    @Override
    public void pauseFullscreenVideoView( ) 
    {
    	Logger.log("VideoWebChromeClient - API 11-18 - pauseFullscreenVideoView");
    	
        if ( fullscreenView != null ) 
        {
        	FrameLayout frameLayout = (FrameLayout) fullscreenView;
            View focusedChild = frameLayout.getFocusedChild();
            
            try
            {
            	Class<?> videoSurfaceViewClass = Class.forName( "android.webkit.HTML5VideoFullScreen$VideoSurfaceView" ); //$NON-NLS-1$
                Field videoViewField = videoSurfaceViewClass.getDeclaredField( "this$0" ); //$NON-NLS-1$
                videoViewField.setAccessible( true );
                // pause is looked up on the superclass of the type of this$0, the field that holds
                // the surface view's enclosing instance. getMethod also finds public inherited
                // methods.
                Class<?> videoViewClass = videoViewField.getType( ).getSuperclass( );
                Method pauseMethod = videoViewClass.getMethod( "pause" ); //$NON-NLS-1$
                // A null focused child, or one of another class, makes this read throw. The
                // exception is caught and only logged.
                Object videoView = videoViewField.get( focusedChild );
                pauseMethod.invoke( videoView );
			}
            catch (Exception ex)
            {
            	Logger.logError("Failed to pause fullscreen video. Not instance of HTML5VideoView!?", ex);
			}
        }
    }
}
