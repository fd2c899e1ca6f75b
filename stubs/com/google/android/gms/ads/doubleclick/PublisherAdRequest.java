// Stand-in for the Google Ad Manager request: its custom targeting and network extras.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class PublisherAdRequest {
    private final Bundle mCustomTargeting;
    private final Bundle mNetworkExtras;

    PublisherAdRequest(Bundle customTargeting, Bundle networkExtras) {
        mCustomTargeting = customTargeting;
        mNetworkExtras = networkExtras;
    }

    public Bundle getCustomTargeting() {
        return mCustomTargeting;
    }

    public Bundle getNetworkExtrasBundle() {
        return mNetworkExtras;
    }

    public static class Builder {
        private final Bundle mTargeting = new Bundle();
        private final Bundle mExtras = new Bundle();

        public Builder addCustomTargeting(String key, String value) {
            mTargeting.putString(key, value);
            return this;
        }

        public Builder addNetworkExtras(AdMobExtras extras) {
            mExtras.putAll(extras.getExtras());
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(mTargeting, mExtras);
        }
    }
}
