// Stand-in for the IMA SDK's AdsRequest: an ad tag URL and where its ad plays.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
    private String mAdTagUrl;
    private AdDisplayContainer mContainer;
    /** Where the content is; the stand-in plays pre-rolls only, so it never asks. */
    private ContentProgressProvider mContentProgressProvider;

    AdsRequest() {
    }

    public void setAdTagUrl(String url) {
        mAdTagUrl = url;
    }

    public String getAdTagUrl() {
        return mAdTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mContainer = container;
    }

    public AdDisplayContainer getAdDisplayContainer() {
        return mContainer;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
        mContentProgressProvider = provider;
    }
}
