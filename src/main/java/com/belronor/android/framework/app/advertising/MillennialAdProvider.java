/*
 * Shows a Millennial Media banner in the controller's ad holder and refreshes it on a timer driven
 * by a Handler. doActivate configures a new MMAdView, attaches it and hands it to RefreshHandler.
 * The handler's first message requests an ad at once, again 4 seconds later on an initial
 * activation, and then every 60 seconds until doDeactivate removes the pending message. Request
 * outcomes and taps are reported as analytics events, but failures do not call the controller's
 * onAdDeliveryFailed.
 */
package com.belronor.android.framework.app.advertising;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMRequest;
import com.millennialmedia.android.RequestListener;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.DeviceMetaInfoUtils;
import com.belronor.android.framework.utils.UnitsConvertor;
import com.belronor.android.weather.R;

import java.lang.ref.WeakReference;

public class MillennialAdProvider extends AdViewController.AdProvider {

    /**
     * Delay between refresh messages: 60 * 1000 = 60000 ms.
     */
    private static final int MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS = 60 * 1000;

    /**
     * Opaque 0b1f2c, the dark blue AdMobAdProvider asks for as its default color_bg.
     */
    private static final int DEFAULT_BG_COLOR = 0xff0b1f2c;

    /**
     * 53 dp converted to pixels once at class load; used as the view's height in the holder.
     */
    private static final int MILLENNIAL_AD_BANNER_HEIGHT = UnitsConvertor.convertDipToPx(53);

    private MMAdView mMMAdView;

    /**
     * Created on the first activation and reused by later ones; onDestroy drops it.
     */
    private RefreshHandler mHandler;

    public MillennialAdProvider(Advertising ad, AdViewController controller) {
        super(ad, controller);
    }

    @Override
    public void onDestroy() {
        // The base class deactivates the provider first, which clears the handler's queued refresh.
        super.onDestroy();
        mHandler = null;
    }

    @Override
    protected void doActivate() {

        super.doActivate();

        Context context = mController.getHostingActivity();

        // create and setup MMAdView
        mMMAdView = new MMAdView(context);
        mMMAdView.setApid(mAd.getId());
        mMMAdView.setId(R.id.ad_view_id);
        // Density scaling is turned off when DeviceMetaInfoUtils.isTablet reports a tablet.
        mMMAdView.setIgnoresDensityScaling(DeviceMetaInfoUtils.isTablet(context));
        mMMAdView.setBackgroundColor(DEFAULT_BG_COLOR);

        // Maps completion, failure and single tap to AD_SERVED, AD_FAILED and AD_OPENED; the
        // caching and overlay callbacks do nothing.
        RequestListener requestListener = new RequestListener() {

            @Override
            public void requestCompleted(MMAd mmAd) {
                sendEvent(AnalyticEvent.AD_SERVED);
            }

            @Override
            public void requestFailed(MMAd mmAd, MMException e) {
                sendEvent(AnalyticEvent.AD_FAILED);
            }

            @Override
            public void MMAdRequestIsCaching(MMAd mmAd) {

            }

            @Override
            public void onSingleTap(MMAd mmAd) {
                sendEvent(AnalyticEvent.AD_OPENED);
            }

            @Override
            public void MMAdOverlayLaunched(MMAd mmAd) {

            }

            @Override
            public void MMAdOverlayClosed(MMAd mmAd) {

            }

        };

        mMMAdView.setListener(requestListener);

        // A plain request with no targeting set.
        MMRequest request = new MMRequest();

        mMMAdView.setMMRequest(request);

        ViewGroup adViewHolder = mController.getAdHolder();
        adViewHolder.addView(mMMAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MILLENNIAL_AD_BANNER_HEIGHT));

        if (mHandler == null) {
            mHandler = new RefreshHandler();
        }
        mHandler.setInitialActivation(); // first ad is requested again 4 sec after activation
        mHandler.setAdView(mMMAdView);
        // onResume posts the first refresh at once; setAdView must come first, or it throws
        // IllegalStateException.
        mHandler.onResume();
    }

    @Override
    protected void doDeactivate() {

        super.doDeactivate();

        // Removing the queued refresh stops the timer; the handler keeps only a weak reference to
        // the old view.
        mHandler.onPause();
        mMMAdView = null;
    }

    /**
     * Static so that it holds no reference to the provider. It reaches the view only through a
     * weak reference, so a collected view ends the refresh loop.
     */
    private static class RefreshHandler extends Handler {

        /**
         * Code for one refresh; every other message code is ignored.
         */
        private static final int MSG_REFRESH_BANNER = 4;

        private static final int AD_INITIAL_ACTIVATION_REFRESH_DELAY = 4000;

        private WeakReference<MMAdView> mmAdViewRef;

        private boolean mInitialActivation;

        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_BANNER: {

                    // If the view is gone the loop stops, because the next refresh is only
                    // scheduled inside this branch.
                    if (mmAdViewRef != null) {
                        final MMAdView mmAdView = mmAdViewRef.get();
                        if (mmAdView != null) {
                            mmAdView.getAd();

                            // On the initial activation the ad is requested once more after a delay.
                            if (mInitialActivation) {
                                // The extra request is posted on the view, not on this handler, so
                                // onPause's removeMessages does not cancel it; it reads the weak
                                // reference again when it runs. Example: activating at 0 s gives
                                // requests at 0 s, 4 s, 60 s, 120 s and so on.
                                mmAdView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mmAdViewRef.get() != null) {
                                            mmAdViewRef.get().getAd();
                                        }
                                    }
                                }, AD_INITIAL_ACTIVATION_REFRESH_DELAY);

                                // Cleared so that later refreshes skip the extra request until
                                // setInitialActivation is called again.
                                mInitialActivation = false;
                            }

                            // Schedules the next refresh 60 s later; onPause removes it.
                            sendEmptyMessageDelayed(MSG_REFRESH_BANNER, MILLENNIAL_AD_REFRESH_INTERVAL_IN_MILLIS);

                        }
                    }
                }
                break;
            }
        }

        /**
         * Replaced on each activation, so pending messages act on the newest view.
         */
        private void setAdView(MMAdView view) {
            mmAdViewRef = new WeakReference<>(view);
        }

        private void setInitialActivation() {
            mInitialActivation = true;
        }

        private void onPause() {
            removeMessages(MSG_REFRESH_BANNER);
        }

        private void onResume() {
            if (mmAdViewRef == null) {
                throw new IllegalStateException("MMAdView can't be null. Use setAdView(MMAdView) to set.");
            }

            // Queues the first refresh without delay.
            sendEmptyMessage(MSG_REFRESH_BANNER);
        }
    }
}
