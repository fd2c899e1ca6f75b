package com.garrotor.advert.geofence;

/**
 * Told the outcome of one geofence add or remove request.
 */
interface GeofenceRequestCallback {

    void onSuccess(GeofenceRequester.RequestType requestType, String[] ids);

    void onFailure(GeofenceRequester.RequestType requestType, Exception error);
}
