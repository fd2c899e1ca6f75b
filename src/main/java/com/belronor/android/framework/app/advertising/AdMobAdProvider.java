/*
 * Shows a fixed-height banner from the Google Mobile Ads SDK inside the controller's ad holder,
 * and reports load, failure and open events as analytics. Each activation builds a new AdView and
 * loads the request prepared by validateAdConfig. A failed load hands control back to the
 * controller through onAdDeliveryFailed. Deactivation and destruction destroy the view, and pause
 * and resume are passed to the current view, doing nothing while no view exists.
 */
package com.belronor.android.framework.app.advertising;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.UnitsConvertor;

import java.util.Map;

public class AdMobAdProvider extends AdViewController.AdProvider {

    protected final String mTag = getClass().getSimpleName();

    /**
     * 50 dp converted to pixels once at class load, matching the 320 by 50 AdSize.BANNER set on
     * the view.
     */
    private static final int AD_MOB_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);
    /**
     * Request loaded on each activation; replaced whenever validateAdConfig runs, and carries its
     * targeting bundle as network extras.
     */
    private AdRequest mAdRequest;

    /**
     * Current banner, or null between deactivation and the next activation; the lifecycle
     * overrides check for null.
     */
    private AdView mAdMobAdView;

    public AdMobAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException {
        super(ad, controller);
    }

    @Override
    protected void doActivate() {

        super.doActivate();

        // mAdRequest is only built inside validateAdConfig, so when this check is false the
        // request passed to loadAd below stays the one built when the provider was created.
        if (mController.getAdTargetingManager().hasAdTargeting(this)) {
            validateAdConfig();
        }

        mAdMobAdView = new AdView(mController.getHostingActivity());

        mAdMobAdView.setAdSize(AdSize.BANNER);
        mAdMobAdView.setAdUnitId(mAd.getId());

        ViewGroup adViewHolder = mController.getAdHolder();
        // The view is attached before the listener is set and the load starts, so it already sits
        // in the holder when any callback fires.
        adViewHolder.addView(mAdMobAdView, LinearLayout.LayoutParams.MATCH_PARENT, AD_MOB_BANNER_HEIGHT);

        mAdMobAdView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {
                sendEvent(AnalyticEvent.AD_FAILED);
                if (mController != null) {
                    // A false return from onAdDeliveryFailed is only logged, and only in debug
                    // builds; otherwise the result is ignored.
                    if (!mController.onAdDeliveryFailed()) {
                        if (AppConfigInfo.DEBUG) {
                            Log.e(mTag, "doActivate :: failed to load ad and fallback " + mAd.getId());
                        }
                    }
                }
            }

            @Override

            public void onAdLoaded() {
                super.onAdLoaded();
                sendEvent(AnalyticEvent.AD_SERVED);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendEvent(AnalyticEvent.AD_OPENED);
            }

        });

        mAdMobAdView.loadAd(mAdRequest);

    }

    @Override
    protected void doDeactivate() {
        super.doDeactivate();

        // The base class removes the view from the holder; it is destroyed here, as each
        // activation creates a new one.
        if (mAdMobAdView != null) {
            mAdMobAdView.destroy();
        }
        mAdMobAdView = null;
    }

    @Override
    public void onPause() {
        // The view is paused before the base class handles the pause, the reverse of onResume,
        // which resumes it after the base class.
        if (mAdMobAdView != null) {
            mAdMobAdView.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

        if (mAdMobAdView != null) {
            mAdMobAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        // Destroys the view before the base teardown and nulls the field afterwards, so a later
        // onPause or onResume finds no view.
        if (mAdMobAdView != null) {
            mAdMobAdView.destroy();
        }

        super.onDestroy();

        mAdMobAdView = null;
    }

    @Override
    protected void validateAdConfig() throws AdViewController.IllegalAdConfigException {
        super.validateAdConfig();

        final Bundle adTargeting = new Bundle();

        // Default entry; a configured parameter with the key color_bg overwrites it, because the
        // parameters are copied after it.
        adTargeting.putString("color_bg", "0b1f2c");

        if (mAd.getAdParams() != null) {
            // Each configured parameter becomes a string extra, and a null map adds nothing.
            // Example: params {kw: news} give a bundle holding color_bg and kw.
            for (Map.Entry<String, String> item : mAd.getAdParams().entrySet()) {
                adTargeting.putString(item.getKey(), item.getValue());
            }
        }


        // The same bundle is registered with the targeting manager, whose hasAdTargeting check in
        // doActivate decides whether this method runs again.
        mController.getAdTargetingManager().addTargeting(this, adTargeting);

        AdMobExtras extras = new AdMobExtras(adTargeting);

        mAdRequest = new AdRequest.Builder()
                .addNetworkExtras(extras)
                .build();
    }
}
