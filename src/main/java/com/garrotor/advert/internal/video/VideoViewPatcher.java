/*
 * Uses reflection on WebKit's internal HTML5 video classes to take over the current player's
 * prepared and seek-complete callbacks. attachToPlayer reads the current video view from a static
 * field, keeps it weakly, and registers this object on its MediaPlayer. onPrepared forwards to the
 * video view's own onPrepared. Each completed seek records that class's timer weakly so that
 * cancelTimer can stop it. Every reflective step swallows its exceptions, so where these classes
 * are missing the patch has no effect.
 */
package com.garrotor.advert.internal.video;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Timer;

public class VideoViewPatcher implements MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener {

	/**
	 * Created on the first getInstance call.
	 */
	private static VideoViewPatcher instance;
	
	/**
	 * Weak references, so the patcher keeps neither the video view nor its timer alive.
	 */
	private WeakReference<Object> playerRef = new WeakReference<Object>(null);
	
	private Class<?> videoViewClass;
	
	private Field timerField;
	
	private WeakReference<Timer> timerRef = new WeakReference<Timer>(null);
	
	private VideoViewPatcher() {
		initReflection();
	}
	
	private void initReflection() {
    	try {
    		videoViewClass = Class.forName("android.webkit.HTML5VideoView");
			timerField = videoViewClass.getDeclaredField("mTimer");
			// If the class or the field is missing, the field stays null, and later reflective
			// calls fail inside their own try blocks.
			timerField.setAccessible(true);
		} catch (Exception e) {  
			
		}
	}
	
	public static VideoViewPatcher getInstance() {
		if (instance == null) {
			instance = new VideoViewPatcher();
		}
		
		return instance;
	}
	
	public void attachToPlayer()	{
		try {
			if (attachVideoView()) {
				MediaPlayer player = getPlayer();
				
				if (player != null) {
					player.setOnPreparedListener(this);
					player.setOnSeekCompleteListener(this);
				}
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Object player = playerRef.get();
		
		if (player != null) {
			try {
				Method onPreparedMethod = videoViewClass.getDeclaredMethod("onPrepared", new Class[] { MediaPlayer.class });
				onPreparedMethod.invoke(player, new Object[] { mp });
			} catch (Exception e) {}
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		captureTimer();
	}
	
	public void cancelTimer() {
		Timer timer = timerRef.get();
		
		if (timer != null) {
			timer.cancel();
			timer.purge();
			// Reset so that a second cancel finds no timer.
			timerRef = new WeakReference<Timer>(null);
		}
	}
	
	private void captureTimer() {
		try {
			Timer timer = (Timer) timerField.get(null);
			
			if (timer != null) {
				timerRef = new WeakReference<Timer>(timer);
			}
		} catch (Exception e) { }
	}
	
	private boolean attachVideoView()
		throws NoSuchFieldException, 
		IllegalArgumentException, 
		IllegalAccessException, 
		ClassNotFoundException {
		
		Field videoViewField = Class.forName("android.webkit.HTML5VideoViewProxy$VideoPlayer").getDeclaredField("mHTML5VideoView");
		videoViewField.setAccessible(true);
		// The static field is read with a null receiver. A null value means no video is active;
		// false is returned and the previous playerRef is kept.
		Object videoViewObject = videoViewField.get(null);
		
		if (videoViewObject != null) {
			playerRef = new WeakReference<Object>(videoViewObject);
			return true;
		}
		
		return false;
	}
	
	private MediaPlayer getPlayer()
		throws ClassNotFoundException,
		NoSuchFieldException, 
		IllegalArgumentException, 
		IllegalAccessException {
		
		Field playerField  =	videoViewClass.getDeclaredField("mPlayer");
		playerField.setAccessible(true);
		
		Object player = playerField.get(null);		
		MediaPlayer mediaPlayer;
		
		if (player != null && player instanceof MediaPlayer) {
			mediaPlayer = (MediaPlayer) player;
		} else {
			mediaPlayer = null;
		}
		
		return mediaPlayer;
	}

}
