/*
 * Wraps org.json getters so that a missing required property fails with MraidException before the
 * getter runs. A property present with the wrong type still throws JSONException.
 */
package com.garrotor.advert.internal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads MRAID properties from JSON. A required property that is missing raises MraidException;
 * an optional one gives its default.
 */
public class JsonUtils {

	public static String getString(JSONObject jObj, String name) throws JSONException, MraidException {
		checkRequired(jObj, name);
		return jObj.getString(name);
	}

	public static String getString(JSONObject jObj, String name, String defaultValue) throws JSONException {
		// has() decides, so a present property is always converted by getString and never falls
		// back to the default.
		return jObj.has(name) ? jObj.getString(name) : defaultValue;
	}

	public static int getInt(JSONObject jObj, String name) throws JSONException, MraidException {
		checkRequired(jObj, name);
		return jObj.getInt(name);
	}

	public static int getInt(JSONObject jObj, String name, int defaultValue) throws JSONException {
		return jObj.has(name) ? jObj.getInt(name) : defaultValue;
	}

	public static boolean getBoolean(JSONObject jObj, String name, boolean defaultValue) throws JSONException {
		return jObj.has(name) ? jObj.getBoolean(name) : defaultValue;
	}

	/**
	 * Never null: a missing array gives an empty one.
	 */
	public static int[] getIntArray(JSONObject jObj, String name) throws JSONException {
		JSONArray array = jObj.optJSONArray(name);
		// A missing name, or a value that is not an array, gives length 0, so the loop never
		// touches the null array.
		int[] values = new int[array == null ? 0 : array.length()];
		for (int i = 0; i < values.length; i++) {
			// A non-numeric element throws JSONException.
			values[i] = array.getInt(i);
		}
		return values;
	}

	private static void checkRequired(JSONObject jObj, String name) throws MraidException {
		if (!jObj.has(name)) {
			throw new MraidException("Required property is missing: " + name);
		}
	}
}
