/*
 * Routes the library's log calls to android.util.Log under a single tag. log writes at info level,
 * logDebug and debug are identical debug-level calls, and warn and logError cover the higher
 * levels.
 */
package com.garrotor.advert.internal;

import android.util.Log;

/**
 * The ad library's log, written under one tag.
 */
public class Logger {
	private static final String TAG = "AdLibrary";

	public static void log(String message) {
		Log.i(TAG, message);
	}

	public static void log(String message, Throwable t) {
		Log.i(TAG, message, t);
	}

	public static void logDebug(String message) {
		Log.d(TAG, message);
	}

	public static void debug(String message) {
		Log.d(TAG, message);
	}

	public static void warn(String message) {
		Log.w(TAG, message);
	}

	public static void logError(String message) {
		Log.e(TAG, message);
	}

	public static void logError(String message, Throwable t) {
		Log.e(TAG, message, t);
	}
}
