package com.garrotor.advert.internal;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Hands out the HTTP client for the ad library's requests, one per request so that requests on
 * several threads never share a connection.
 */
public class HttpClientProvider {

	public static HttpClient getClient() {
		// A new client on each call, since HttpRequestTask shuts its connection manager down after
		// one request.
		return new DefaultHttpClient();
	}
}
