/*
 * Requests a bid from Amazon's DTB ad loader, then loads a Google Publisher banner. The request
 * carries the bid's key values when the bid succeeds, or only the configured tag when it fails.
 * The constructor sets Amazon logging and testing from the debug flag and registers the app key
 * taken from the ad parameters. doActivate creates the view and starts the bid; the view is loaded
 * and added to the controller's holder only inside the bid callbacks, so nothing appears until
 * Amazon answers. GmsAdListener only logs the Google view's events in debug builds and sends no
 * analytics.
 */
package com.belronor.android.framework.app.advertising;

import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdLoader;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.amazon.device.ads.DTBAdUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.UnitsConvertor;

public class DTBAdProvider extends AdViewController.AdProvider {


    /**
     * Copy of the debug flag taken in the constructor; it gates every log call in this class and
     * in GmsAdListener.
     */
    private boolean mAmazonDebug = false;

    /**
     * AD_WIDTH and AD_HEIGHT size both the Google banner and the DTB bid slot, so the two requests
     * describe the same 320 by 50 slot.
     */
    private static final int AD_WIDTH = 320;

    private static final int AD_HEIGHT = 50;

    // TODO move the string to single place

    public static final String PARAM_AD_SLOTUUID = "slotUUID";

    /**
     * When this key is present in the ad parameters, its value is sent to Google as custom
     * targeting under the same name; slotUUID names the Amazon slot used for the bid.
     */
    public static final String PARAM_AD_TAG = "tag";

    /**
     * A single listener instance, shared by every view this provider creates.
     */
    private GmsAdListener mGmsAdListener = new GmsAdListener();

    /**
     * The same 50 dp as AD_HEIGHT, converted to pixels once at class load for the holder layout.
     */
    private static final int DTB_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(50);

    /**
     * Ad parameter key the constructor reads to get the Amazon app key.
     */
    public static final String APPLICATION_ID_TAG = "ApplicationId";

    public DTBAdProvider(Advertising ad, AdViewController controller) throws AdViewController.IllegalAdConfigException {

        super(ad, controller);

        mAmazonDebug = AppConfigInfo.DEBUG;

        // These AdRegistration settings are global to the Amazon SDK, so each provider
        // construction resets them for the whole app.
        AdRegistration.enableLogging(mAmazonDebug);

        AdRegistration.enableTesting(AppConfigInfo.DEBUG);

        try {
            // Registration is skipped when there are no ad parameters. An empty or missing
            // ApplicationId is replaced only in debug builds; release builds keep whatever key was
            // set before.
            if (mAd != null && ad.getAdParams() != null) {

                final String amazonAdAppKey = mAd.getAdParams().get(APPLICATION_ID_TAG);

                if (!TextUtils.isEmpty(amazonAdAppKey)) {
                    AdRegistration.setAppKey(amazonAdAppKey);
                } else if (AppConfigInfo.DEBUG) {
                    // fallback test key for debug builds
                    AdRegistration.setAppKey("YOUR_AMAZON_APP_KEY");
                }
            }
        } catch (IllegalArgumentException e) {
            // If setAppKey rejects the key, construction still succeeds; the exception is only
            // logged, and only in debug builds.
            if (mAmazonDebug) {
                Log.d(mTag, "DTBAdProvider : IllegalArgumentException thrown on setAppKey: = " + e.toString());
            }
        }
    }

    @Override
    protected void doActivate() {

        super.doActivate();

        // Final so that both bid callbacks below can load this view and attach it.
        final PublisherAdView adView = new PublisherAdView(mController.getWSIApp());
        adView.setAdUnitId(mAd.getId());
        adView.setAdSizes(new AdSize(AD_WIDTH, AD_HEIGHT));
        adView.setAdListener(mGmsAdListener);

        DTBAdLoader loader = DTBAdLoader.Factory.createAdLoader(mController.getWSIApp());
        // The slot UUID comes from the ad parameters, and the bid uses the same size as the Google
        // banner.
        loader.setSizes(new DTBAdSize(AD_WIDTH, AD_HEIGHT, mAd.getAdParams().get(PARAM_AD_SLOTUUID)));
        // The bid runs asynchronously, and the view is attached only inside these callbacks, so
        // the holder stays empty until the bid completes.
        loader.loadAd(new DTBAdCallback() {
            @Override
            public void onFailure(AdError adError) {
                // Fetching buy price from Amazon failed.
                // Send the ad request to GMS without passing Amazon Predefined Key Values.
                // e.g. PublisherAdRequest.Builder.build()

                if (mAmazonDebug) {
                    Log.e(mTag, "amazon DTB ad load failed: " + adError.getMessage());
                }

                // Example: params {tag: home} produce a request with custom targeting tag=home and
                // no Amazon key values.
                PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();

                if (mAd.getAdParams().containsKey(PARAM_AD_TAG)) {
                    builder.addCustomTargeting(PARAM_AD_TAG, mAd.getAdParams().get(PARAM_AD_TAG));
                }

                // The load starts before the view is attached, at full width and the pixel height
                // of 50 dp.
                adView.loadAd(builder.build());

                ViewGroup adViewHolder = mController.getAdHolder();
                adViewHolder.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT, DTB_BANNER_HEIGHT);
            }

            @Override
            public void onSuccess(DTBAdResponse dtbAdResponse) {
                // Fetching price from Amazon was successful.
                // Send the ad request to GMS with Amazon Predefined Key Values.
                PublisherAdRequest.Builder builder = DTBAdUtil.INSTANCE.createPublisherAdRequestBuilder(dtbAdResponse);

                if (mAd.getAdParams().containsKey(PARAM_AD_TAG)) {
                    builder.addCustomTargeting(PARAM_AD_TAG, mAd.getAdParams().get(PARAM_AD_TAG));
                }

                adView.loadAd(builder.build());

                ViewGroup adViewHolder = mController.getAdHolder();
                adViewHolder.addView(adView, LinearLayout.LayoutParams.MATCH_PARENT, DTB_BANNER_HEIGHT);
            }
        });

    }

    /**
     * Only logs the Google view's events; it sends no analytics and never calls
     * onAdDeliveryFailed, so no fallback is triggered from here.
     */
    class GmsAdListener extends AdListener {


        @Override
        public void onAdClosed() {
            super.onAdClosed();

            if (mAmazonDebug) {
                Log.e(mTag, "ad closed");
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only logs the error code; the controller is not told.
            super.onAdFailedToLoad(errorCode);

            if (mAmazonDebug) {
                Log.e(mTag, "ad failed to load error:" + errorCode);
            }
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();

            if (mAmazonDebug) {
                Log.e(mTag, "ad left application");
            }

        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();

            if (mAmazonDebug) {
                Log.e(mTag, "ad opened");
            }

        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();

            if (mAmazonDebug) {
                Log.e(mTag, "ad loaded");
            }
        }
    }




}
