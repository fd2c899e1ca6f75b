// Stand-in for the IMA SDK's AdErrorEvent and its listener.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    private final AdError mError;

    AdErrorEvent(AdError error) {
        mError = error;
    }

    public AdError getError() {
        return mError;
    }

    /** Hears of failed requests and ads. */
    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }
}
