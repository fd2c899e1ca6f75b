// Stand-in for the Google Mobile Ads SDK's AdRequest: the extras a request carries; answered by AdServer.
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest {
    /** The error code a request fails with: no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle mNetworkExtras;

    AdRequest(Bundle networkExtras) {
        mNetworkExtras = networkExtras;
    }

    /** The extras of the request's network; empty when none were added. */
    public Bundle getNetworkExtrasBundle() {
        return mNetworkExtras;
    }

    public static class Builder {
        private final Bundle mExtras = new Bundle();

        public Builder addNetworkExtras(AdMobExtras extras) {
            mExtras.putAll(extras.getExtras());
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
