package com.garrotor.advert.internal;

import android.app.Activity;
import android.os.Bundle;

import com.garrotor.advert.AdActivity;

/**
 * The screen logic that AdActivity hosts. AdActivity forwards its lifecycle and system-service
 * calls here and hands over the data object given to AdActivity.createIntent.
 */
public abstract class BaseAdActivity {

	private AdActivity activity;

	private Object intentData;

	/**
	 * Called by AdActivity before onCreate.
	 */
	public void attach(AdActivity activity, Object intentData) {
		// Set before onCreate, so getActivity, getIntentData and getSystemService work from
		// onCreate on.
		this.activity = activity;
		this.intentData = intentData;
	}

	public Activity getActivity() {
		return activity;
	}

	public Object getIntentData() {
		return intentData;
	}

	/**
	 * Called after the activity's own onCreate.
	 */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	/**
	 * The activity's own service.
	 */
	public Object getSystemService(String name) {
		// Goes to the super implementation of AdActivity. Calling activity.getSystemService here
		// would lead straight back to this method.
		return activity.getActivitySystemService(name);
	}
}
