/*
 * Sends a geofence event payload to the server as a JSON POST. setPayload stores the text and at
 * once hands the request to a RequestSender. buildRequest adds the ui, uis and site query
 * parameters to the given server URL, sets the user agent and attaches the payload as a UTF-8
 * string body with JSON headers.
 */
package com.garrotor.advert.geofence;

import android.content.Context;
import android.net.Uri;

import com.garrotor.advert.internal.Logger;
import com.garrotor.advert.internal.RequestSender;
import com.garrotor.advert.internal.ServerRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

/**
 * Handles sending geofence event POST requests
 */
class GeofencePostRequest extends ServerRequest {

    private String payload;

	/**
	 * Setting the payload also triggers the send, so the text must be complete before this call,
	 * and each call sends again.
	 */
	public void setPayload(Context context, String payload) {
        this.payload = payload;
		new RequestSender().send(this, context);
	}

	public HttpUriRequest buildRequest(String serverUrl, Context context) {
	    Uri.Builder urlBuilder = Uri.parse(serverUrl).buildUpon();
        Logger.logDebug("Creating a geofence request with base url:" + serverUrl);

        urlBuilder.appendQueryParameter("ui", getUi());
        urlBuilder.appendQueryParameter("uis", getUis());
        urlBuilder.appendQueryParameter("site", getCurrentDeviceInfo(context));

        HttpPost httpRequest = new HttpPost(urlBuilder.toString());
        httpRequest.setHeader("User-Agent", getCurrentUserAgent());

        // If the UTF-8 encoding were rejected, the exception is dropped and the request is
        // returned with no body and without the Accept or Content-Type headers.
        StringEntity entity = null;
        try {
            // Encodes the stored payload as UTF-8, matching the charset named in the Content-Type
            // header set below.
            entity = new StringEntity(payload, "UTF-8");
            entity.setContentType("text/json");

            httpRequest.setHeader("Accept", "application/json");
            httpRequest.setHeader("Content-Type", "application/json;charset=UTF-8");
            httpRequest.setEntity(entity);
        } catch (UnsupportedEncodingException ignored) {
        }

        return httpRequest;
	}
}
