/*
 * Holds an immutable width and height pair and serializes it as a JSON object with those two keys.
 */
package com.garrotor.advert.internal.mraid;

import org.json.JSONException;
import org.json.JSONObject;

public class Size {
	private int width;
	private int height;

	public Size(int w, int h) {
		width = w;
		height = h;
	}

	public String toJson() throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("width", width);
		jObj.put("height", height);
		return jObj.toString();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
