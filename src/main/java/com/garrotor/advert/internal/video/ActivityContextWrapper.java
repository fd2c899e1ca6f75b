package com.garrotor.advert.internal.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

/**
 * Context wrapper bound to a VideoWebView.
 * <p>
 * Methods that launch new activities are executed on the web view's host activity instead,
 * when one is available. System services are looked up on the web view first, and the window
 * service falls back to the host activity.
 * <p>
 * In all other cases the wrapper delegates to the wrapped context. 
 */
public class ActivityContextWrapper extends ContextWrapper {
	
	private VideoWebView webView; 

	public ActivityContextWrapper(Context base) {
		super(base);
	}
	
	public void setWebView(VideoWebView webView) {
		this.webView = webView;
	}
	
	/**
	 * Lookup order: first the web view's host service. If that is null, the window service comes
	 * from the host activity. Everything else falls back to the wrapped context.
	 */
	@Override
	public Object getSystemService(String name) {
		Object systemService = null;
		
		if (webView == null) {
			systemService = super.getSystemService(name);
		} else {
			systemService = webView.getHostSystemService(name);
			
			if (systemService == null) {
				if (name.equals(Context.WINDOW_SERVICE)) {
					Context activity = getActivityContext();
					
					if (activity != null) {
						return activity.getSystemService(name);
					}
				}
				
				systemService = super.getSystemService(name);
			}
		}
		
		return systemService;
	}
	
	/**
	 * Returns null when no web view is set or it has no activity. Callers then fall back to the
	 * wrapped context.
	 */
	private Context getActivityContext() {
		if (webView != null) {
			Context activity = webView.getActivity();
			
			if (activity != null) {
				return activity;
			}
		}
		
		return null;
	}
	
	/**
	 * Starting from the host activity keeps the new activity in that task. Through a non-activity
	 * wrapped context, Android requires FLAG_ACTIVITY_NEW_TASK.
	 */
	@Override
	public void startActivity(Intent intent) {
		Context activity = getActivityContext();
		
		if (activity != null) {
			activity.startActivity(intent);
		} else {
			super.startActivity(intent);
		}
	}
	
	/**
	 * These overloads exist only from later API levels; callers must not reach them on older
	 * platforms.
	 */
	@SuppressLint("NewApi")
	@Override
	public void startActivity(Intent intent, Bundle options) {
		Context activity = getActivityContext();
		
		if (activity != null) {
			activity.startActivity(intent, options);
		} else {
			super.startActivity(intent, options);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivities(Intent[] intents) {
		Context activity = getActivityContext();
		
		if (activity != null) {
			activity.startActivities(intents);
		} else {
			super.startActivities(intents);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		Context activity = getActivityContext();
		
		if (activity != null) {
			activity.startActivities(intents, options);
		} else {
			super.startActivities(intents, options);
		}
	}
	
}
