// Stand-in for the Google Mobile Ads SDK's InterstitialAd: loads after a main-looper post; show() opens it until closeShown().
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private static InterstitialAd sShown;

    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * An unset unit id isn't checked here; the SDK throws.
     */
    public void loadAd(AdRequest request) {
        AdServer.answer(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
            }
        }, mListener);
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** Opens the loaded ad full screen; an ad is shown once. */
    public void show() {
        if (mLoaded) {
            mLoaded = false;
            sShown = this;
            if (mListener != null) {
                mListener.onAdOpened();
            }
        }
    }

    /** The ad on screen, or null. */
    public static InterstitialAd getShown() {
        return sShown;
    }

    /** Closes the ad on screen, as the user does. */
    public static void closeShown() {
        InterstitialAd shown = sShown;
        sShown = null;
        if (shown != null && shown.mListener != null) {
            shown.mListener.onAdClosed();
        }
    }
}
