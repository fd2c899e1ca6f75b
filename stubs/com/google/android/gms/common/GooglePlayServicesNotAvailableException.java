// Stand-in for Google Play services (com.google.android.gms.common): see README "Stand-ins".
package com.google.android.gms.common;

/**
 * Thrown when Play services cannot serve a call; errorCode says why.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
