/*
 * Runs an HTTP request through the inherited request-task logic but counts any status from 200 to
 * 299 as success; for example 204 passes, while 304 and 404 fail.
 */
package com.garrotor.advert.geofence;

import com.garrotor.advert.internal.HttpRequestTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Request task that treats any 2xx status code as success
 */
class GeofenceResponseChecker extends HttpRequestTask {


    public GeofenceResponseChecker(HttpRequestTask.Listener callback, HttpUriRequest request, HttpClient client) {
        super(callback, request, client);

    }

    @Override
    protected boolean isSuccessful(final HttpResponse httpResponse) {
        int status = httpResponse.getStatusLine().getStatusCode();
        // SC_OK is 200 and SC_MULTIPLE_CHOICES is 300, so the upper bound excludes 300.
        return status >= HttpStatus.SC_OK && status < HttpStatus.SC_MULTIPLE_CHOICES;
    }
}
