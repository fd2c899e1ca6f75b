package com.garrotor.advert.internal;

import android.content.Context;

/**
 * Sends a server request in the background to the ad library's server, whose base URL is a setting.
 */
public class RequestSender {

	private static String serverUrl;

	/**
	 * Sets the base URL of the ad library's server; the library's caller (or a test) sets it.
	 */
	public static void setServerUrl(String url) {
		// Static and shared by every sender, so the last value set wins.
		serverUrl = url;
	}

	public void send(ServerRequest request, Context context) {
		// serverUrl is read at send time. If it was never set, buildRequest gets null.
		request.createTask(request.buildRequest(serverUrl, context), HttpClientProvider.getClient()).execute();
	}
}
