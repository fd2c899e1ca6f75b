// Stand-in for the Amazon Publisher Services SDK's AdError: why a bid failed.
package com.amazon.device.ads;

public class AdError {
    private final String mMessage;

    AdError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
