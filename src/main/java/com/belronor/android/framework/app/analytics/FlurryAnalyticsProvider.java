package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

/**
 * Reports every event, page and error to the crash and usage log, and reports the app's crashes
 * before they reach the previous handler.
 */
public class FlurryAnalyticsProvider implements IAnalyticsProvider {

    private static final String TAG = "Flurry";

    public FlurryAnalyticsProvider(final ConfigParameters parameters, final WSIApp weatherApp) {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionFlurryReporter(this));
    }

    @Override
    public boolean canHandle(final IApplicationEvent event) {
        return true;
    }

    @Override
    public void onStartSession(final Context context) {
        Log.i(TAG, "session start");
    }

    @Override
    public void onEndSession(final Context context) {
        Log.i(TAG, "session end");
    }

    @Override
    public void onEvent(final AnalyticEvent event, final String... labels) {
        Log.i(TAG, "event " + event.getEventName() + " " + TextUtils.join(",", labels));
    }

    @Override
    public void onPageOpen(final IApplicationEvent event, final Navigator.NavigationAction action) {
        Log.i(TAG, "page " + event.getEventName() + " " + action);
    }

    @Override
    public void onVideoPlayed(final String url, final String title, final int percentage) {
        Log.i(TAG, "video " + url + " " + title + " " + percentage + "%");
    }

    @Override
    public void onRSSItemOpened(final String url, final String title) {
        Log.i(TAG, "rss " + url + " " + title);
    }

    @Override
    public void onLayerSelection(final String layerName, final boolean enabled) {
        Log.i(TAG, "layer " + layerName + " " + enabled);
    }

    @Override
    public void onError(final String id, final String message, final Throwable t) {
        Log.e(TAG, "error " + id + ": " + message, t);
    }

    @Override
    public void reportAppAndOSVersion(final String version) {
        Log.i(TAG, "version " + version);
    }
}
