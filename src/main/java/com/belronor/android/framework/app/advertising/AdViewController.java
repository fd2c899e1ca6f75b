package com.belronor.android.framework.app.advertising;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.targeting.AdTargetingManager;
import com.belronor.android.framework.app.analytics.AnalyticEvent;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * The ad strip of a screen: shows one provider's banner at a time in its holder and, when that
 * ad fails, the provider configured as its fallback. The providers report their ad events
 * through it to analytics, labelled with the screen shown.
 */
public class AdViewController {

    /**
     * A configuration that a provider cannot show an ad with.
     */
    public static class IllegalAdConfigException extends RuntimeException {
        private static final long serialVersionUID = 1L;

        public IllegalAdConfigException(String message) {
            super(message);
        }
    }

    /**
     * A banner provider. Active between {@link #activate()} and {@link #deactivate()}, when its
     * view is in the controller's holder. The screen that holds the first provider of a chain
     * forwards its pause, resume and destroy; they reach the fallback that replaced it.
     */
    public abstract static class AdProvider implements AdBaseProvider {

        /**
         * The subclass's simple name: it prefixes validation messages and is the first label of
         * this provider's analytics events.
         */
        protected final String mTag = getClass().getSimpleName();
        protected Advertising mAd;
        protected AdViewController mController;
        /**
         * Guards activate and deactivate so that each hook runs once per change of state.
         */
        private boolean mActive;

        public AdProvider(Advertising ad, AdViewController controller) throws IllegalAdConfigException {
            mAd = ad;
            mController = controller;
            // Runs from the superclass constructor, so an override sees the subclass's own fields
            // before they are assigned.
            validateAdConfig();
        }

        public final void activate() {
            if (!mActive) {
                doActivate();
            }
        }

        public final void deactivate() {
            if (mActive) {
                doDeactivate();
            }
        }

        /**
         * An override must call super, or mActive stays false and every activate repeats the work.
         */
        protected void doActivate() {
            mActive = true;
        }

        /**
         * Takes the provider's views out of the holder.
         */
        protected void doDeactivate() {
            mActive = false;
            // Clears the whole holder, not only this provider's views.
            mController.getAdHolder().removeAllViews();
        }

        /**
         * The screen calls this on the chain's first provider; when a fallback is shown instead,
         * the call is passed to it. There is no loop, since the shown provider sees itself and
         * stops.
         */
        public void onPause() {
            AdProvider shown = mController.mShownProvider;
            if (shown != this && shown != null) {
                shown.onPause();
            }
        }

        public void onResume() {
            AdProvider shown = mController.mShownProvider;
            if (shown != this && shown != null) {
                shown.onResume();
            }
        }

        public void onDestroy() {
            // Deactivates first: a shown provider's views leave the holder, and one no longer
            // shown is already inactive, so nothing happens.
            deactivate();
            AdProvider shown = mController.mShownProvider;
            if (shown != this && shown != null) {
                shown.onDestroy();
            }
        }

        /**
         * Checks that the ad has an id.
         */
        protected void validateAdConfig() throws IllegalAdConfigException {
            if (mAd == null || TextUtils.isEmpty(mAd.getId())) {
                throw new IllegalAdConfigException(mTag + " :: no ad id");
            }
        }

        protected void sendEvent(AnalyticEvent event) {
            mController.sendEvent(this, event);
        }
    }

    private final ViewGroup mAdHolder;
    private final WSIAppFragmentActivity mHostingActivity;
    private final Navigator mNavigator;
    private final IAnalyticsProvider mAnalyticsProvider;
    /**
     * The provider whose ad is in the holder; null until the first show.
     */
    private AdProvider mShownProvider;

    public AdViewController(ViewGroup adHolder, WSIAppFragmentActivity hostingActivity, Navigator navigator,
                            IAnalyticsProvider analyticsProvider) {
        mAdHolder = adHolder;
        mHostingActivity = hostingActivity;
        mNavigator = navigator;
        mAnalyticsProvider = analyticsProvider;
    }

    public ViewGroup getAdHolder() {
        return mAdHolder;
    }

    public Activity getHostingActivity() {
        return mHostingActivity;
    }

    public WSIApp getWSIApp() {
        return mHostingActivity.getWSIApp();
    }

    public AdTargetingManager getAdTargetingManager() {
        return getWSIApp().getAdTargetingManager();
    }

    /**
     * Shows the provider's ad in place of the one shown.
     */
    void show(AdProvider provider) {
        // The old provider is deactivated before the new one is activated, so its removeAllViews
        // cannot remove the new views.
        if (mShownProvider != null) {
            mShownProvider.deactivate();
        }
        mShownProvider = provider;
        provider.activate();
    }

    /**
     * Called by the shown provider when its ad failed: shows its fallback.
     *
     * @return true when a fallback provider took over.
     */
    public boolean onAdDeliveryFailed() {
        // False when nothing is shown, when the shown ad has no fallback, or when no ad in the
        // fallback chain can be created.
        return mShownProvider != null && AdProviderBuilder.build(mShownProvider.mAd.getFallback(), this) != null;
    }

    void sendEvent(AdProvider provider, AnalyticEvent event) {
        // The labels are the provider's class name, then the current screen's event name; this
        // needs a current destination.
        mAnalyticsProvider.onEvent(event, provider.mTag, AnalyticEvent.getAnalyticTag(mNavigator.getCurrentDestination()));
    }
}
