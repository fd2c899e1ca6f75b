// Stand-in for the Google Mobile Ads SDK's AdView: a plain placeholder banner; a click on a loaded ad opens it.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize mAdSize;
    private String mAdUnitId;
    private AdListener mListener;
    private AdRequest mLastRequest;
    private boolean mLoaded;
    private boolean mPaused;
    private boolean mDestroyed;

    public AdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLoaded && mListener != null) {
                    mListener.onAdOpened();
                }
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    /**
     * Checks neither the ad size nor the ad unit ID, unlike the Mobile Ads SDK, which throws
     * IllegalStateException when either is unset.
     */
    public void loadAd(AdRequest request) {
        mLastRequest = request;
        AdServer.answer(new Runnable() {
            @Override
            public void run() {
                mLoaded = true;
            }
        }, mListener);
    }

    /** The request of the last load. */
    public AdRequest getLastRequest() {
        return mLastRequest;
    }

    public void pause() {
        mPaused = true;
    }

    public void resume() {
        mPaused = false;
    }

    public void destroy() {
        mDestroyed = true;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }
}
