// Stand-in for the Google Ad Manager banner: a plain placeholder view like the AdView stand-in.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class PublisherAdView extends AdView {
    private PublisherAdRequest mLastPublisherRequest;

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        // Keeps only the first; the SDK keeps all.
        setAdSize(adSizes[0]);
    }

    public void loadAd(PublisherAdRequest request) {
        mLastPublisherRequest = request;
        loadAd((com.google.android.gms.ads.AdRequest) null);
    }

    /** The request of the last load. */
    public PublisherAdRequest getLastPublisherRequest() {
        return mLastPublisherRequest;
    }
}
