// Stand-in for the ad SDK's public AdView: a plain placeholder banner; a request is answered after a main-looper post.
package com.garrotor.advert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static boolean sFailNext;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mKeyword;
    private AdSize mAdSize;
    private AdListener mListener;
    private boolean mPaused;

    public AdView(Context context) {
        super(context);
    }

    /** Makes the next request of any view fail. */
    public static void failNextRequest() {
        sFailNext = true;
    }

    public void setAdKeyword(String keyword) {
        mKeyword = keyword;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void requestAd(AdRequest request) {
        final boolean fail = sFailNext;
        sFailNext = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (fail) {
                    mListener.onAdError(AdError.NO_FILL);
                } else {
                    mListener.onAdLoaded(new AdResponse(mKeyword));
                    mListener.onAdPageFinished();
                }
            }
        });
    }

    public void cancelAdRequest() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onPause() {
        mPaused = true;
    }

    public void onResume() {
        mPaused = false;
    }

    public boolean isPaused() {
        return mPaused;
    }
}
