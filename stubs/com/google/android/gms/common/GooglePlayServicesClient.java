// Play services stand-in (common), see README "Stand-ins".
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Stand-in for Play services' client interface: a client connects, then tells its callbacks.
 */
public interface GooglePlayServicesClient {

    void connect();

    void disconnect();

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
