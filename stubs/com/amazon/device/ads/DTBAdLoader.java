// Stand-in for the Amazon Publisher Services SDK's DTBAdLoader: answers a bid after a main-looper post; no network.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdLoader {
    private static boolean sFailNext;

    private DTBAdSize[] mSizes = new DTBAdSize[0];

    /** Makes the next bid request fail. */
    public static void failNextRequest() {
        sFailNext = true;
    }

    public void setSizes(DTBAdSize... sizes) {
        mSizes = sizes;
    }

    public void loadAd(final DTBAdCallback callback) {
        final boolean fail = sFailNext;
        sFailNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    callback.onFailure(new AdError("no bid"));
                } else {
                    callback.onSuccess(new DTBAdResponse(mSizes));
                }
            }
        });
    }

    public static class Factory {
        public static DTBAdLoader createAdLoader(Context context) {
            return new DTBAdLoader();
        }
    }
}
