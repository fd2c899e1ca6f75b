/*
 * Wraps a standard AdMob interstitial as an interstitial provider. The constructor builds the ad
 * object, and loadAd requests it with optional targeting extras. isAdExist reports readiness,
 * while doShowAd and doCreateAd let the base class show the ad or replace it with a fresh
 * instance. One listener object is shared by every recreated instance.
 */
package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

class InterstitialAdMobAdProvider extends AbstractInterstitialAdProvider {

    private com.google.android.gms.ads.InterstitialAd mAdMobInterstitialAd;
    private InterstitialAdListener                    mAdMobAdListener;

    InterstitialAdMobAdProvider(Context context, String appId, int secondsToReloadAd,
                                InterstitialAdProviderType adProviderType) {
        super(context, appId, secondsToReloadAd, adProviderType);
        mAdMobInterstitialAd = createAd();
    }

    @Override
    public void loadAd() {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        // Extras are added only when the shared targeting manager has targeting for this provider;
        // the filled Bundle goes in as AdMob network extras.
        if (getAdTargetingManager().hasAdTargeting(this)) {
            Bundle targetingBundle = new Bundle();
            getAdTargetingManager().addTargeting(this, targetingBundle);
            AdMobExtras extras = new AdMobExtras(targetingBundle);
            adRequestBuilder.addNetworkExtras(extras);
        }
        mAdMobInterstitialAd.loadAd(adRequestBuilder.build());
    }

    @Override
    public boolean isAdExist() {
        // A new instance from doCreateAd reports false here until a later loadAd finishes loading
        // it.
        return mAdMobInterstitialAd != null && mAdMobInterstitialAd.isLoaded();
    }

    @Override
    protected void doShowAd() {
        mAdMobInterstitialAd.show();
    }

    @Override
    protected void doCreateAd() {
        mAdMobInterstitialAd = createAd();
    }

    /**
     * Assigns the field and returns the same object. The listener is created on first use and
     * reused, so events from every replacement ad go to one listener.
     */
    private com.google.android.gms.ads.InterstitialAd createAd() {
        mAdMobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(getContext());
        mAdMobInterstitialAd.setAdUnitId(getAppId());
        if (mAdMobAdListener == null) {
            mAdMobAdListener = new InterstitialAdListener();
        }
        mAdMobInterstitialAd.setAdListener(mAdMobAdListener);
        return mAdMobInterstitialAd;
    }


}
