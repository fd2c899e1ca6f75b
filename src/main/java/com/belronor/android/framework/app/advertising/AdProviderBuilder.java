package com.belronor.android.framework.app.advertising;

import android.util.Log;

import com.belronor.android.framework.app.settings.advertising.Advertising;

/**
 * Creates the provider that an ad's config names (ADMOB, DTB, MILLENNIAL or VERVE) and shows it
 * through the controller; an ad it cannot create gives way to its fallback.
 */
public final class AdProviderBuilder {

    private static final String TAG = AdProviderBuilder.class.getSimpleName();

    private AdProviderBuilder() {
    }

    /**
     * @return the provider shown, or null when neither the ad nor a fallback can be shown.
     */
    public static AdViewController.AdProvider build(Advertising ad, AdViewController controller) {
        // Walks the fallback chain: an ad that cannot be created is logged and its fallback tried.
        // The walk stops at the first ad shown or at an ad with no fallback.
        for (Advertising next = ad; next != null; next = next.getFallback()) {
            try {
                AdViewController.AdProvider provider = create(next, controller);
                // Inside the try, so an IllegalAdConfigException raised while showing also moves
                // on to the fallback.
                controller.show(provider);
                return provider;
            } catch (AdViewController.IllegalAdConfigException e) {
                Log.w(TAG, "build :: " + e.getMessage());
            }
        }
        return null;
    }

    private static AdViewController.AdProvider create(Advertising ad, AdViewController controller) {
        // String.valueOf turns a null provider into "null", which matches no name and so throws.
        // Case is ignored, e.g. "admob" selects ADMOB.
        String provider = String.valueOf(ad.getProvider());
        if (provider.equalsIgnoreCase("ADMOB")) {
            return new AdMobAdProvider(ad, controller);
        } else if (provider.equalsIgnoreCase("DTB")) {
            return new DTBAdProvider(ad, controller);
        } else if (provider.equalsIgnoreCase("MILLENNIAL")) {
            return new MillennialAdProvider(ad, controller);
        } else if (provider.equalsIgnoreCase("VERVE")) {
            return new VerveAdProvider(ad, controller);
        }
        throw new AdViewController.IllegalAdConfigException("unknown ad provider " + provider);
    }
}
