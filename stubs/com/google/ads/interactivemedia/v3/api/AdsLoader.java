// Stand-in for the IMA SDK's AdsLoader: a request is answered after a main-looper post with one plain ad (the ad tag
// URL is its media), or fails when a test has called failNextRequest(); no network.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    private static boolean sFailNext;

    private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<AdsLoadedListener>();
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

    AdsLoader() {
    }

    /** Makes the next request fail (tests). */
    public static void failNextRequest() {
        sFailNext = true;
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        final boolean fail = sFailNext;
        sFailNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail || request.getAdTagUrl() == null) {
                    AdErrorEvent event = new AdErrorEvent(new AdError("no ad for " + request.getAdTagUrl()));
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
                        listener.onAdError(event);
                    }
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(new AdsManager(request));
                    for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(mLoadedListeners)) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            }
        });
    }

    /** Hears of answered requests. */
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }
}
