/*
 * Supplies ad targeting from the Reveal SDK. The constructor sets the API key on the shared Reveal
 * instance, switches it to sandbox with debug output in debug builds, and starts it with the app.
 * addTargeting later writes the user's personas, comma-joined, under the "reveal" key of the
 * request Bundle.
 */
package com.belronor.android.framework.app.advertising.targeting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.stepleaderdigital.reveal.Reveal;
import com.stepleaderdigital.reveal.ServiceType;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.advertising.AdBaseProvider;
import com.belronor.android.framework.app.settings.AppConfigInfo;

import java.util.List;

public class RevealTargeting extends AdTargeting {

    private final Reveal mRevealAdTargeting = Reveal.getInstance();

    public RevealTargeting(String apiKey, WSIApp wsiApp) {
        super(apiKey, wsiApp);
        mRevealAdTargeting.setAPIKey(mApiKey);
        if (AppConfigInfo.DEBUG) {
            mRevealAdTargeting.setServiceType(ServiceType.SANDBOX);
            mRevealAdTargeting.setDebug(true);
        }
        mRevealAdTargeting.start(wsiApp);
    }

    @Override
    public void addTargeting(AdBaseProvider adProvider, Bundle bundle) {
        // With a null or empty key the bundle is left untouched. Personas "a" and "b" would be
        // stored as "a,b".
        if (!TextUtils.isEmpty(mApiKey)) {
            List<String> userPersonas = Reveal.getInstance().getPersonas();
            String revealTargeting = TextUtils.join(",", userPersonas);
            bundle.putString("reveal", revealTargeting);
            if (AppConfigInfo.DEBUG) {
                Log.e("RevealTargeting", revealTargeting);
            }
        }
    }

}
