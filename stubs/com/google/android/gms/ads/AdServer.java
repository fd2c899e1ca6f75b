// Stand-in for the Google ad servers behind the Mobile Ads SDK: answers each request after a main-looper post; no network.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdServer {
    private static boolean sFailNext;

    private AdServer() {
    }

    /** Makes the next request of any Google ad fail with no fill. */
    public static void failNextRequest() {
        sFailNext = true;
    }

    /** Answers a request on the main looper: onLoaded, then the listener's onAdLoaded; or onAdFailedToLoad when a test asked for it. */
    public static void answer(final Runnable onLoaded, final AdListener listener) {
        final boolean fail = sFailNext;
        sFailNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    }
                } else {
                    onLoaded.run();
                    if (listener != null) {
                        listener.onAdLoaded();
                    }
                }
            }
        });
    }
}
