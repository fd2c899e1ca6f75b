/*
 * Holds whether orientation may change and which orientation to force, read from and written to
 * JSON that uses lowercase names for the forced orientation. fromJson updates only keys that are
 * present, and for forceOrientation only names it recognizes; anything else keeps the current
 * value. reset returns to the unrestricted state: rotation allowed and NONE forced.
 */
package com.garrotor.advert.internal.mraid;

import org.json.JSONException;
import org.json.JSONObject;

public class OrientationProperties {
	public enum Orientation {
		NONE,
		PORTRAIT,
		LANDSCAPE,
	};

	private boolean allowOrientationChange;
	private Orientation forceOrientation;

	public OrientationProperties(boolean allowOrientationChange, Orientation forceOrientation) {
		this.allowOrientationChange = allowOrientationChange;
		this.forceOrientation = forceOrientation;
	}

	public void fromJson(String json) throws JSONException {
		JSONObject jObj = new JSONObject(json);
		if (jObj.has("allowOrientationChange")) {
			setAllowOrientationChange(jObj.getBoolean("allowOrientationChange"));
		}
		if (jObj.has("forceOrientation")) {
			Orientation orientation = stringToOrientation(jObj.getString("forceOrientation"));
			// An unrecognized name maps to null, so the current forced orientation is left as it
			// was.
			if (orientation != null) {
				setForceOrientation(orientation);
			}
		}
	}

	public String toJson() throws JSONException {
		JSONObject jObj = new JSONObject();
		jObj.put("allowOrientationChange", isAllowOrientationChange());
		jObj.put("forceOrientation", orientationToString(getForceOrientation()));
		return jObj.toString();
	}

	private String orientationToString(Orientation o) {
		// Maps each enum constant to its JSON name; the trailing null return is reached only by a
		// constant not listed here.
		switch (o) {
		case PORTRAIT:
			return "portrait";
		case LANDSCAPE:
			return "landscape";
		case NONE:
			return "none";
		}
		return null;
	}

	private Orientation stringToOrientation(String str) {
		// Matching is exact and case-sensitive, so "Portrait" returns null.
		if (str.equals("portrait")) {
			return Orientation.PORTRAIT;
		} else if (str.equals("landscape")) {
			return Orientation.LANDSCAPE;
		} else if (str.equals("none")) {
			return Orientation.NONE;
		} else {
			return null;
		}
	}

	//----------------------------
	// Accessors

	public boolean isAllowOrientationChange() {
		return allowOrientationChange;
	}

	public Orientation getForceOrientation() {
		return forceOrientation;
	}

	public void setAllowOrientationChange(boolean allowOrientationChange) {
		this.allowOrientationChange = allowOrientationChange;
	}

	public void setForceOrientation(Orientation forceOrientation) {
		this.forceOrientation = forceOrientation;
	}

	public void reset() {
		allowOrientationChange = true;
		forceOrientation = Orientation.NONE;
	}
}
