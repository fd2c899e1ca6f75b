/*
 * Maps each interstitial service to the provider class that serves it.
 * AbstractInterstitialAdProvider.create picks the constant by the upper-cased provider name from
 * config, so a name other than ADMOB or DFP makes valueOf throw.
 */
package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;

/**
 * The services an interstitial can come from.
 */
public enum InterstitialAdProviderType {
    ADMOB {
        @Override
        AbstractInterstitialAdProvider createProvider(Context context, String appId, int secondsToReloadAd) {
            // Passes the constant itself so getType reports which service built the provider.
            return new InterstitialAdMobAdProvider(context, appId, secondsToReloadAd, this);
        }
    },
    DFP {
        @Override
        AbstractInterstitialAdProvider createProvider(Context context, String appId, int secondsToReloadAd) {
            return new IntersititalDFPAdProvider(context, appId, secondsToReloadAd, this);
        }
    };

    abstract AbstractInterstitialAdProvider createProvider(Context context, String appId, int secondsToReloadAd);
}
