// Stand-in for the MoPub SDK's conversion tracker: records the app opens it is told of; no network.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MoPubConversionTracker {
    private static final List<String> sReported = new ArrayList<String>();

    public void reportAppOpen(Context context) {
        sReported.add(context.getPackageName());
        Log.i("MoPub", "app open reported for " + context.getPackageName());
    }

    /** The packages of the app opens reported so far. */
    public static List<String> getReported() {
        return sReported;
    }
}
