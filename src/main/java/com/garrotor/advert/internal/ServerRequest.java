package com.garrotor.advert.internal;

import android.content.Context;
import android.location.Location;
import android.os.Build;

import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A request to the ad library's server: the subclass builds the HTTP request from the server URL and
 * the identifying values here; RequestSender runs it and tells the listener.
 */
public abstract class ServerRequest {

	/**
	 * Anonymous id of this app process, sent as "ui"; "uis" names its scheme.
	 */
	private static final String USER_ID = UUID.randomUUID().toString();
	private static final String USER_ID_SCHEME = "uuid";

	protected Location location;
	protected HttpRequestTask.Listener listener;

	public abstract HttpUriRequest buildRequest(String serverUrl, Context context);

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setListener(HttpRequestTask.Listener listener) {
		this.listener = listener;
	}

	/**
	 * Makes the task that runs the built request; a request whose server answers success in other
	 * codes makes a task that checks for them.
	 */
	protected HttpRequestTask createTask(HttpUriRequest request, HttpClient client) {
		// Reads listener when the task is made, so setListener must come before the request is
		// sent.
		return new HttpRequestTask(listener, request, client);
	}

	protected String getUi() {
		// The same for every request in this process, and a new one after a restart.
		return USER_ID;
	}

	protected String getUis() {
		return USER_ID_SCHEME;
	}

	/**
	 * The app and the device it runs on, e.g. "com.example.app;Pixel;14".
	 */
	protected String getCurrentDeviceInfo(Context context) {
		return context.getPackageName() + ";" + Build.MODEL + ";" + Build.VERSION.RELEASE;
	}

	protected String getCurrentUserAgent() {
		// Falls back to "Android" when the system property is unset.
		return System.getProperty("http.agent", "Android");
	}

	/**
	 * "latitude,longitude" in degrees.
	 */
	protected String encodeLocation(Location location) {
		// Uses Double.toString, so the number of decimals varies and small values use exponent
		// form; for example, 0.0001 gives "1.0E-4".
		return location.getLatitude() + "," + location.getLongitude();
	}
}
