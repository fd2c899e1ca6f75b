package com.belronor.android.framework.app.advertising.targeting;

import android.os.Bundle;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdBaseProvider;

/**
 * An audience service whose findings are added to the ad requests as targeting.
 */
public abstract class AdTargeting {

    protected final String mApiKey;

    /**
     * wsiApp is required by the constructor signature that AdTargetingManager looks up
     * reflectively; it is not kept here.
     */
    public AdTargeting(String apiKey, WSIApp wsiApp) {
        mApiKey = apiKey;
    }

    public abstract void addTargeting(AdBaseProvider adProvider, Bundle bundle);
}
