/*
 * Handles fullscreen video through a plain VideoView, found as the focused child of the custom
 * view, and listens to that view's media player. showCustomView keeps the view, the callback and
 * the VideoView, then starts the video activity. The activity's addFullscreenVideoView places the
 * view and attaches a MediaController built on that activity. When the player is prepared, the
 * host's loading view is removed and the controls are shown, and completion is forwarded to the
 * host's completion listener. removeFullscreenVideoView detaches the view before handing teardown
 * to the host, and hideCustomView clears all kept state.
 */
package com.garrotor.advert.internal.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.garrotor.advert.AdActivity;
import com.garrotor.advert.internal.FullscreenHost;
import com.garrotor.advert.internal.Logger;

/**
 * Android versions before API 11
 *
 */

public class PreHoneycombFullscreenChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, FullscreenChromeClient
{
	private VideoChromeClient host;
	private View fullscreenView;
	private WebChromeClient.CustomViewCallback customViewCallback;
	/**
	 * Set only by fixFullscreenMediaControls, so it stays null until the activity has added the
	 * view.
	 */
	private MediaController mediaController;
	private VideoView videoView;

	public PreHoneycombFullscreenChromeClient(VideoChromeClient host)
	{
		this.host = host;
	}
	
    @Override
    public boolean showCustomView(View view, WebChromeClient.CustomViewCallback callback) 
    {
    	Logger.log("VideoWebChromeClient - API <11 - onShowCustomView");
    	
    	if (!(view instanceof FrameLayout)) 
    	{
    		return false;
    	}
    	
    	if (customViewCallback != null) 
    	{
    		host.onHideCustomView();
    		return false;
    	}
    	
    	fullscreenView = view;
    	customViewCallback = callback;
    	
    	FrameLayout frameLayout = (FrameLayout) fullscreenView;
        View focusedChild = frameLayout.getFocusedChild();
        // Only a VideoView child can be paused and given controls. Any other child ends the
        // session: hideCustomView notifies the callback just kept and clears it before false is
        // returned.
        if (focusedChild instanceof VideoView)
        {
        	videoView = (VideoView)focusedChild;
        	// The listeners are registered before the activity starts, so onPrepared can fire
        	// before the controller exists. In that case showFullscreenMediaControls only logs an
        	// error.
        	videoView.setOnPreparedListener(this);
        	videoView.setOnCompletionListener(this);
    		videoView.setOnErrorListener(this);
        }
        else
        {
        	hideCustomView( );
        	Logger.logError("Failed to show fullscreen video. Not instance of VideoView!?");
        	return false;
        }
    	
		VideoWebView webView = host.getWebView();
		Intent intent = AdActivity.createIntent(webView.getContext(), FullscreenHost.VIDEO_ACTIVITY, new VideoActivity.ControllerHolder(host), false);
		webView.getActivity().startActivity(intent);
		return true;
    }

    @Override
    public void hideCustomView() 
    {
    	Logger.log("VideoWebChromeClient - API <11 - onHideCustomView");
    	
        if (customViewCallback != null) 
        {
        	String callbackClassName = customViewCallback.getClass().getName();
        	if (!callbackClassName.contains(".chromium.")) 
        	{
        		customViewCallback.onCustomViewHidden();
        	}
        }
        
        fullscreenView = null;
        customViewCallback = null;
        videoView = null;
        mediaController = null;
    }
    
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
		host.removeLoadingView( );
		showFullscreenMediaControls();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		// Returns false, so the error counts as not handled by this listener.
		return false;
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) 
	{
		// If the host has no completion listener, completion is ignored.
		MediaPlayer.OnCompletionListener mediaCompletionListener = host.getCompletionListener();
		if (mediaCompletionListener != null)
		{
			mediaCompletionListener.onCompletion(mp);
		}
	}

	@Override
	public boolean addFullscreenVideoView(VideoActivity videoActivity) 
    {
    	Logger.log("VideoWebChromeClient - API <11 - addFullscreenVideoView");
    	
		boolean success = false;
		// A view that still has a parent is refused, and no controller is built in that case.
		if (fullscreenView != null && fullscreenView.getParent() == null)
		{
			videoActivity.setVideoView(fullscreenView);
			// This runs after setVideoView, so the controller is built on the video activity that
			// now holds the view.
			fixFullscreenMediaControls(videoActivity);
			success = true;
		}
		
		return success;
    }
	
    @Override
	public void removeFullscreenVideoView( ) 
    {
    	Logger.log("VideoWebChromeClient - API <11 - removeFullscreenVideoView");
    	
        if (fullscreenView != null)
        {
			ViewParent parent = fullscreenView.getParent();
			if (parent != null && parent instanceof ViewGroup)
			{
				ViewGroup vg = (ViewGroup)parent;
				vg.removeView(fullscreenView);
			}        	
        }
        
        host.onHideCustomView( );
    }

    @Override
    public void pauseFullscreenVideoView( ) 
    {
    	Logger.log("VideoWebChromeClient - API <11 - pauseFullscreenVideoView");
    	
        if ( videoView != null )
        {
        	// Works only while a VideoView is kept, that is, between a successful show and
        	// hideCustomView.
        	videoView.pause();
        }
        else
        {
        	Logger.logError("Failed to pause fullscreen video. VideoView is null!?");
        }
    }
    
	@Override
	public void showFullscreenMediaControls() 
	{
		Logger.log("VideoWebChromeClient - API <11 - showFullscreenMediaControls");
		
    	if (mediaController != null)
    	{
    		mediaController.show();
    	}
    	else
    	{
    		Logger.logError("Failed to show fullscreen media controls.");
    	}		
	}
	
    private void fixFullscreenMediaControls( VideoActivity videoActivity )
    {
    	Logger.log("VideoWebChromeClient - API <11 - fixFullscreenMediaControls");
    	
        if ( videoView != null )
        {
			// A new controller replaces any earlier one each time the view is added.
			mediaController = new MediaController( videoActivity.getActivity( ) );
        	videoView.setMediaController( mediaController );
        }
        else
        {
        	Logger.logError("Failed to fix fullscreen media controls. VideoView is null!?");
        }
    }
}
