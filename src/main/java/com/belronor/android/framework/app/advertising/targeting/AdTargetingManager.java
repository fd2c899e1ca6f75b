package com.belronor.android.framework.app.advertising.targeting;

import android.os.Bundle;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdBaseProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The configured ad targetings, created through their (String apiKey, WSIApp) constructors; adds
 * each one's targeting to an ad request.
 */
public class AdTargetingManager {

    private static final String TAG = AdTargetingManager.class.getSimpleName();

    private final List<AdTargeting> mTargetings = new ArrayList<AdTargeting>();

    /**
     * @param targetings the class names of the targetings and their API keys.
     */
    public AdTargetingManager(Map<String, String> targetings, WSIApp app) {
        // Targetings are created, and later applied, in the map's iteration order.
        for (Map.Entry<String, String> entry : targetings.entrySet()) {
            try {
                // A class that is missing, lacks a public (String, WSIApp) constructor, fails
                // inside it or is not an AdTargeting is logged and skipped.
                mTargetings.add((AdTargeting) Class.forName(entry.getKey())
                        .getConstructor(String.class, WSIApp.class).newInstance(entry.getValue(), app));
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "cannot create the ad targeting " + entry.getKey(), e);
            }
        }
    }

    public boolean hasAdTargeting(AdBaseProvider adProvider) {
        // True whenever any targeting was created, whatever the provider.
        return !mTargetings.isEmpty();
    }

    public void addTargeting(AdBaseProvider adProvider, Bundle bundle) {
        for (AdTargeting targeting : mTargetings) {
            targeting.addTargeting(adProvider, bundle);
        }
    }
}
