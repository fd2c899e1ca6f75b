package com.garrotor.advert.internal;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Runs one HTTP request on a background thread and reports the answer's body, or the failure, to its
 * listener on the main thread. A subclass may widen what counts as a successful answer.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, Object> {

	/**
	 * Told the outcome of the request on the main thread.
	 */
	public interface Listener {
		void onRequestSucceeded(String body);

		void onRequestFailed(Exception error);
	}

	private final Listener listener;
	private final HttpUriRequest request;
	private final HttpClient client;

	public HttpRequestTask(Listener listener, HttpUriRequest request, HttpClient client) {
		this.listener = listener;
		this.request = request;
		this.client = client;
	}

	@Override
	protected Object doInBackground(Void... params) {
		try {
			HttpResponse response = client.execute(request, new BasicHttpContext());
			HttpEntity entity = response.getEntity();
			// The body is read before the status check. A missing entity gives an empty body.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			if (!isSuccessful(response)) {
				// A status that is not a success becomes an IOException, so the listener gets
				// onRequestFailed.
				return new IOException("HTTP " + response.getStatusLine().getStatusCode() + " from " + request.getURI());
			}
			return body;
		} catch (IOException e) {
			// Errors are returned, not thrown, so they reach onPostExecute on the main thread.
			return e;
		} finally {
			// Runs on every path, so the client cannot be used again.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// With no listener, the outcome is dropped.
		if (listener == null) {
			return;
		}
		if (result instanceof Exception) {
			listener.onRequestFailed((Exception) result);
		} else {
			listener.onRequestSucceeded((String) result);
		}
	}

	protected boolean isSuccessful(HttpResponse httpResponse) {
		// Only 200 counts by default. A subclass overrides this to accept other codes.
		return httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}
}
