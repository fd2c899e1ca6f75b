package com.garrotor.advert.internal.mraid;

/**
 * Single-method callback that delivers an OrientationProperties instance.
 */
public interface OrientationListener {
	public void onOrientationProperties(OrientationProperties prop);
}
