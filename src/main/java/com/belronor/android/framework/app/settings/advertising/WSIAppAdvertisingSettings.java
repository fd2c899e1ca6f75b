package com.belronor.android.framework.app.settings.advertising;

import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.Map;

/**
 * The app's advertising from {@code <Advertising display="..." videoAdsURL="...">}: whether ads
 * are shown, the video ads URL, the ad targetings ({@code <Targeting class="..." apiKey="..."/>})
 * and the interstitial ({@code <Interstitial><Advertising provider="ADMOB|DFP" .../></Interstitial>}).
 */
public interface WSIAppAdvertisingSettings extends WSIMapSettings {
    /**
     * From the app's own Advertising element. Per-page ads are read as Advertising objects in the
     * Ui settings.
     */
    boolean shouldDisplayAdvertising();

    String getVideoAdsURL();

    /**
     * The class names of the ad targetings and their API keys.
     */
    Map<String, String> getAdTargetings();

    /**
     * The interstitial ad, or null when none is configured.
     */
    Advertising getInterstitialAdvertising();
}
