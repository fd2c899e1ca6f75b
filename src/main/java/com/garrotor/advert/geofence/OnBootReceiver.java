/*
 * Handles every broadcast it receives without checking the action, starting or stopping the
 * geofence background service to match the active geofencing setting and Google Play Services
 * availability.
 */
package com.garrotor.advert.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of a boot completed message
 */
public class OnBootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        GeofenceUtils.startOrStopGeofenceBackgroundService(context);
	}
}
