/*
 * Holds the size, offset, close-button position and offscreen flag for a resized ad. fromJson goes
 * through the setters, so the close position is checked against the allowed names, and toJson
 * writes all six values back. Fields are set in order, so a key that fails leaves the fields set
 * before it already changed.
 */
package com.garrotor.advert.internal.mraid;

import com.garrotor.advert.internal.JsonUtils;
import com.garrotor.advert.internal.MraidException;

import org.json.JSONException;
import org.json.JSONObject;

public class ResizeProperties {
	/**
	 * Allowed close-button positions; setCustomClosePosition rejects any other string.
	 */
	private static final String[] POSITIONS = new String[] {
			"top-left", "top-right", "center", "bottom-left", "bottom-right", "top-center", "bottom-center",
	};

	private int width;
	private int height;
	private int offsetX;
	private int offsetY;
	/**
	 * Stays null until a setter call succeeds, and JSONObject.put with null removes the key, so
	 * toJson would then omit it.
	 */
	private String customClosePosition;
	private boolean allowOffscreen;

	public void fromJson(String json) throws JSONException, MraidException, InvalidPropertyException {
		JSONObject jObj = new JSONObject(json);
		setWidth(JsonUtils.getInt(jObj, "width"));
		setHeight(JsonUtils.getInt(jObj, "height"));
		setOffsetX(JsonUtils.getInt(jObj, "offsetX"));
		setOffsetY(JsonUtils.getInt(jObj, "offsetY"));
		// A missing close position defaults to "top-right" and a missing allowOffscreen defaults
		// to true.
		setCustomClosePosition(JsonUtils.getString(jObj, "customClosePosition", "top-right"));
		setAllowOffscreen(JsonUtils.getBoolean(jObj, "allowOffscreen", true));
	}

	public String toJson() throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("width", getWidth());
		jObj.put("height", getHeight());
		jObj.put("offsetX", getOffsetX());
		jObj.put("offsetY", getOffsetY());
		jObj.put("customClosePosition", getCustomClosePosition());
		jObj.put("allowOffscreen", isAllowOffscreen());
		return jObj.toString();
	}

	//---------------------------------
	// Accessors

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getOffsetX() {
		return offsetX;
	}

	public void setOffsetX(int offsetX) {
		this.offsetX = offsetX;
	}

	public int getOffsetY() {
		return offsetY;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}

	public String getCustomClosePosition() {
		return customClosePosition;
	}

	public void setCustomClosePosition(String customClosePosition) throws InvalidPropertyException {
		// Needs an exact, case-sensitive match, and a null argument matches nothing; on failure
		// the exception lists the allowed names and the stored value stays unchanged.
		boolean found = false;
		for (String v : POSITIONS) {
			if (v.equals(customClosePosition)) {
				found = true;
				break;
			}
		}
		if (!found) {
			throw new InvalidPropertyException(
					"customClosePosition", customClosePosition, POSITIONS);
		}
		this.customClosePosition = customClosePosition;
	}

	public boolean isAllowOffscreen() {
		return allowOffscreen;
	}

	public void setAllowOffscreen(boolean allowOffscreen) {
		this.allowOffscreen = allowOffscreen;
	}
}
