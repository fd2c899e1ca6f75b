package com.belronor.android.framework.app.advertising.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdBaseProvider;
import com.belronor.android.framework.app.advertising.targeting.AdTargetingManager;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.Locale;

/**
 * A full-screen ad: loaded ahead, shown on {@link #showAd()} when loaded, and once closed
 * replaced by a new ad that loads after the configured delay.
 */
public abstract class AbstractInterstitialAdProvider implements AdBaseProvider {

    /** The ad parameter that holds the delay before a closed ad's successor loads. */
    public static final String PARAM_SECONDS_TO_RELOAD_AD = "secondsToReloadAd";

    /**
     * Reload delay in seconds, passed to ParserUtils.intValue together with the ad's parameter.
     */
    private static final int DEFAULT_SECONDS_TO_RELOAD_AD = 60;

    private final Context mContext;
    private final String mAppId;
    private final int mSecondsToReloadAd;
    private final InterstitialAdProviderType mType;
    /**
     * Bound to the main looper, so the delayed reload runs on the main thread whatever thread the
     * close callback came on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected AbstractInterstitialAdProvider(Context context, String appId, int secondsToReloadAd,
                                             InterstitialAdProviderType type) {
        mContext = context;
        mAppId = appId;
        mSecondsToReloadAd = secondsToReloadAd;
        mType = type;
    }

    /**
     * Creates the interstitial of the advertising config and starts loading it.
     *
     * @return the provider, or null when no interstitial is configured.
     */
    public static AbstractInterstitialAdProvider create(Context context, WSIAppAdvertisingSettings settings) {
        Advertising ad = settings.getInterstitialAdvertising();
        if (ad == null) {
            return null;
        }
        // The provider name is upper-cased with Locale.US so that the match does not depend on the
        // device locale. An unknown name throws IllegalArgumentException and a null one throws
        // NullPointerException, and neither is caught here.
        AbstractInterstitialAdProvider provider = InterstitialAdProviderType
                .valueOf(ad.getProvider().toUpperCase(Locale.US))
                .createProvider(context, ad.getId(), ParserUtils.intValue(
                        ad.getAdParams().get(PARAM_SECONDS_TO_RELOAD_AD), DEFAULT_SECONDS_TO_RELOAD_AD));
        // Loading starts at once, so showAd can succeed only after that load completes.
        provider.loadAd();
        return provider;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAppId() {
        return mAppId;
    }

    public InterstitialAdProviderType getType() {
        return mType;
    }

    public AdTargetingManager getAdTargetingManager() {
        // The application context must be a WSIApp, or the cast throws.
        return ((WSIApp) mContext.getApplicationContext()).getAdTargetingManager();
    }

    /**
     * Shows the ad if one is loaded.
     *
     * @return whether an ad was shown.
     */
    public boolean showAd() {
        if (!isAdExist()) {
            return false;
        }
        doShowAd();
        return true;
    }

    public abstract void loadAd();

    public abstract boolean isAdExist();

    protected abstract void doShowAd();

    /**
     * Replaces the shown ad object with a new one, not loaded yet.
     */
    protected abstract void doCreateAd();

    /**
     * Listens to the ad: once it is closed, a new ad is created and loaded after the delay.
     */
    protected class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            super.onAdClosed();
            // The closed ad is replaced at once; the replacement loads only when the delay ends.
            doCreateAd();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAd();
                }
            }, mSecondsToReloadAd * 1000L);
        }
    }
}
