/*
 * Wraps a Google publisher interstitial as an interstitial provider. The constructor builds the ad
 * object, and loadAd requests it with optional targeting extras. isAdExist reports readiness,
 * while doShowAd and doCreateAd let the base class show the ad or swap in a fresh instance. One
 * listener object is shared by every recreated instance.
 */
package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

class IntersititalDFPAdProvider extends AbstractInterstitialAdProvider {

    private PublisherInterstitialAd mDFPInterstitialAd;
    private InterstitialAdListener  mDFPAdListener;

    IntersititalDFPAdProvider(Context context, String appId, int secondsToReloadAd,
                              InterstitialAdProviderType adProviderType) {
        super(context, appId, secondsToReloadAd, adProviderType);
        mDFPInterstitialAd = createAd();
    }

    @Override
    public void loadAd() {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        // Extras are attached only when the shared targeting manager has targeting for this
        // provider; the filled Bundle reaches the request as AdMob network extras.
        if (getAdTargetingManager().hasAdTargeting(this)) {
            Bundle targetingBundle = new Bundle();
            getAdTargetingManager().addTargeting(this, targetingBundle);
            AdMobExtras extras = new AdMobExtras(targetingBundle);
            adRequestBuilder.addNetworkExtras(extras);
        }
        PublisherAdRequest adRequest = adRequestBuilder.build();
        mDFPInterstitialAd.loadAd(adRequest);
    }

    @Override
    public boolean isAdExist() {
        // A freshly recreated instance reports false here until loadAd completes on it.
        return mDFPInterstitialAd != null && mDFPInterstitialAd.isLoaded();
    }

    @Override
    protected void doShowAd() {
        mDFPInterstitialAd.show();
    }

    @Override
    protected void doCreateAd() {
        mDFPInterstitialAd = createAd();
    }

    /**
     * Sets the field and also returns it, so callers that assign the result store the same object.
     * The listener is created once and reattached to each new instance.
     */
    private PublisherInterstitialAd createAd() {
        mDFPInterstitialAd = new PublisherInterstitialAd(getContext());
        mDFPInterstitialAd.setAdUnitId(getAppId());
        if (mDFPAdListener == null) {
            mDFPAdListener = new InterstitialAdListener();
        }
        mDFPInterstitialAd.setAdListener(mDFPAdListener);
        return mDFPInterstitialAd;
    }


}
