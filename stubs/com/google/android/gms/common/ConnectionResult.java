// Play services stand-in (common), see README "Stand-ins".
package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection result: the outcome code of a connection attempt.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
