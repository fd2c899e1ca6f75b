// Stand-in for the Millennial Media SDK's MMAdView: a plain placeholder banner; each getAd() is answered after a main-looper post.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class MMAdView extends View implements MMAd {
    private static boolean sFailNext;

    private String mApid;
    private RequestListener mListener;
    private MMRequest mRequest;
    private boolean mIgnoresDensityScaling;

    public MMAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onSingleTap(MMAdView.this);
                }
            }
        });
    }

    /** Makes the next request of any Millennial view fail. */
    public static void failNextRequest() {
        sFailNext = true;
    }

    public void setApid(String apid) {
        mApid = apid;
    }

    public void setIgnoresDensityScaling(boolean ignore) {
        // Kept but never read in this stub.
        mIgnoresDensityScaling = ignore;
    }

    public void setListener(RequestListener listener) {
        mListener = listener;
    }

    public void setMMRequest(MMRequest request) {
        mRequest = request;
    }

    /** Requests an ad for the view's placement. */
    public void getAd() {
        // No ad is fetched here: success needs only an apid and a request, unlike the real SDK,
        // which asks its ad server.
        final boolean fail = sFailNext || mApid == null || mRequest == null;
        sFailNext = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (fail) {
                    mListener.requestFailed(MMAdView.this, new MMException("no ad"));
                } else {
                    mListener.requestCompleted(MMAdView.this);
                }
            }
        });
    }
}
