// Stand-in for the ad SDK's public AdListener: the callbacks of a banner.
package com.garrotor.advert;

public interface AdListener {
    void onAdLoaded(AdResponse response);

    void onAdPageFinished();

    void onAdError(AdError error);

    void onNoAdReturned(AdResponse response);
}
