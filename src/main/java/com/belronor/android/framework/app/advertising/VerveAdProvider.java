/*
 * Shows a banner from the advert SDK in the controller's ad holder, requested with the weather
 * category and the ad id as its keyword. Each activation creates, attaches and starts a new view.
 * A finished ad page counts as served, while an error reports failure and asks the controller to
 * fall back through onAdDeliveryFailed. Pause and resume are passed to the current view, and
 * deactivation cancels any pending request and detaches the view before the base class runs.
 */
package com.belronor.android.framework.app.advertising;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrotor.advert.AdError;
import com.garrotor.advert.AdListener;
import com.garrotor.advert.AdRequest;
import com.garrotor.advert.AdResponse;
import com.garrotor.advert.AdSize;
import com.garrotor.advert.AdView;
import com.garrotor.advert.Category;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.UnitsConvertor;

public class VerveAdProvider extends AdViewController.AdProvider {

    /**
     * 50 dp converted to pixels once at class load, used as the view's height in the holder.
     */
    private static final int VERVE_AD_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);

    /**
     * Current view, or null while inactive; the lifecycle overrides check for null.
     */
    private AdView mAdView;

    public VerveAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException {
        super(ad, controller);
    }

    @Override
    protected void doActivate() {

        super.doActivate();

        mAdView = new AdView(mController.getHostingActivity());
        // The configured ad id is passed as the view's keyword.
        mAdView.setAdKeyword(mAd.getId());
        mAdView.setAdSize(AdSize.BANNER);

        ViewGroup adViewHolder = mController.getAdHolder();
        adViewHolder.addView(mAdView, LinearLayout.LayoutParams.MATCH_PARENT, VERVE_AD_BANNER_HEIGHT);

        AdRequest adRequest = new AdRequest();
        adRequest.setCategory(Category.WEATHER);

        // onAdLoaded and onNoAdReturned send nothing. Served is reported from onAdPageFinished,
        // and an empty response neither reports failure nor triggers a fallback.
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded(AdResponse response) {
            }

            @Override
            public void onAdPageFinished() {
                sendEvent(AnalyticEvent.AD_SERVED);
            }

            @Override
            public void onAdError(AdError error) {
                sendEvent(AnalyticEvent.AD_FAILED);
                if (mController != null) {
                    // A false return from onAdDeliveryFailed is only logged, and only in debug
                    // builds.
                    if (!mController.onAdDeliveryFailed()) {
                        if (AppConfigInfo.DEBUG) {
                            Log.e(mTag, "doActivate :: failed to load ad and fallback " + mAd.getId());
                        }
                    }
                }
            }

            @Override
            public void onNoAdReturned(AdResponse response) {

            }
        });

        // The listener is set before the request starts, so callbacks for this request reach it.
        mAdView.requestAd(adRequest);
    }

    @Override
    public void onResume() {

        // Base class first, then the view; onPause uses the same order.
        super.onResume();

        if (mAdView != null) {
            mAdView.onResume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();

        if (mAdView != null) {
            mAdView.onPause();
        }
    }

    @Override
    protected void doDeactivate() {

        // The pending request is cancelled and the view is detached from whatever parent holds it
        // before the base deactivation runs. Nulling it makes later pause and resume calls do
        // nothing until the next activation.
        if (mAdView != null) {
            mAdView.cancelAdRequest();
            if (mAdView.getParent() != null) {
                ((ViewGroup) mAdView.getParent()).removeView(mAdView);
            }

            mAdView = null;
        }

        super.doDeactivate();
    }

}
