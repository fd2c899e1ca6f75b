package com.belronor.android.framework.app.advertising;

/**
 * An ad provider, banner or interstitial, as the ad targetings see it.
 */
public interface AdBaseProvider {
}
