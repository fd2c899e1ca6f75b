/*
 * Reports one device location to the server as a GET request. sendLocationRequest stores the
 * location and hands the request to a RequestSender. buildRequest turns a server URL into an
 * HttpGet whose query carries the ui, uis and site values and the encoded location, sent with the
 * current user agent.
 */
package com.garrotor.advert.geofence;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.garrotor.advert.internal.Logger;
import com.garrotor.advert.internal.RequestSender;
import com.garrotor.advert.internal.ServerRequest;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Geofence request that reports the given location with a GET request
 */
class GeofenceLocationGetRequest extends ServerRequest {


	/**
	 * Initiates background request for the given location
	 * @param context context
	 */
	public void sendLocationRequest(Context context, Location location){
		// Must come before the send, because buildRequest encodes the inherited location field
		// into the ll parameter.
		setLocation(location);
		new RequestSender().send(this, context);

	}

	@Override
	public HttpUriRequest buildRequest(String serverUrl, Context context) {
	    Uri.Builder urlBuilder = Uri.parse(serverUrl).buildUpon();
        Logger.logDebug("Creating a geofence request with base url:" + serverUrl);

        urlBuilder.appendQueryParameter("ui", getUi());
        urlBuilder.appendQueryParameter("uis", getUis());
        urlBuilder.appendQueryParameter("site", getCurrentDeviceInfo(context));
        // appendQueryParameter percent-encodes each value, so the encoded location may contain
        // separators without breaking the URL.
        urlBuilder.appendQueryParameter("ll", encodeLocation(location));

        HttpGet httpRequest = new HttpGet(urlBuilder.toString());
        httpRequest.setHeader("User-Agent", getCurrentUserAgent());
        
        return httpRequest;
    }

}
