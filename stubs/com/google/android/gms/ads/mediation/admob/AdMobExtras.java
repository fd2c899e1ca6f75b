// Stand-in for the Google Mobile Ads SDK's AdMobExtras: the extras bundle handed to a request.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
    private final Bundle mExtras;

    public AdMobExtras(Bundle extras) {
        mExtras = new Bundle(extras);
    }

    public Bundle getExtras() {
        return mExtras;
    }
}
