/*
 * Holds the size, custom-close flag and modal flag for an expanded ad, read from a JSON string by
 * fromJson and written back by toJson. Keys absent from the JSON keep their current values, so the
 * constructor arguments act as defaults. Setting width or height by any route clears defaultSize,
 * and modal is set only in the constructor, so toJson always writes true for isModal.
 */
package com.garrotor.advert.internal.mraid;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpandProperties {
	/**
	 * Stays true until width or height is set; only setDefaultSize can turn it back on.
	 */
	private boolean defaultSize = true;
	private int width;
	private int height;
	/**
	 * Boxed so it can hold null, and JSONObject.put with a null value removes the key, so toJson
	 * then omits useCustomClose.
	 */
	private Boolean useCustomClose;
	private boolean modal;

	public ExpandProperties(int w, int h, Boolean useCustomClose) {
		width = w;
		height = h;
		this.useCustomClose = useCustomClose;
		modal = true;
	}

	public void fromJson(String json) throws JSONException {
		JSONObject jObj = new JSONObject(json);
		if (jObj.has("width")) {
			setWidth(jObj.getInt("width"));
			defaultSize = false;
		}
		if (jObj.has("height")) {
			setHeight(jObj.getInt("height"));
			defaultSize = false;
		}
		if (jObj.has("useCustomClose")) {
			setUseCustomClose(jObj.getBoolean("useCustomClose"));
		}
	}

	public String toJson() throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("width", getWidth());
		jObj.put("height", getHeight());
		jObj.put("useCustomClose", getUseCustomClose());
		jObj.put("isModal", isModal());
		return jObj.toString();
	}

	//------------------------
	// Accessors

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Boolean getUseCustomClose() {
		return useCustomClose;
	}

	public boolean isModal() {
		return modal;
	}

	public void setWidth(int width) {
		this.width = width;
		defaultSize = false;
	}

	public void setHeight(int height) {
		this.height = height;
		defaultSize = false;
	}

	public void setDefaultSize(boolean defaultSize) {
		this.defaultSize = defaultSize;
	}

	public void setUseCustomClose(Boolean useCustomClose) {
		this.useCustomClose = useCustomClose;
	}

	public boolean isDefaultSize() {
		return defaultSize;
	}
}
