package com.garrotor.advert.internal;

import android.content.Context;
import android.content.Intent;

/**
 * Intent helpers for the ad library's capability probes.
 */
public class IntentStarter {

	/**
	 * Answers whether an activity can take the intent; nothing is started.
	 */
	public static boolean canStart(Context context, Intent intent) {
		// resolveActivity returns null when no activity matches.
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	/**
	 * Exact, case-sensitive match. A null value gives false, and a null entry or array throws.
	 */
	public static boolean contains(String value, String[] values) {
		for (String v : values) {
			if (v.equals(value)) {
				return true;
			}
		}
		return false;
	}
}
