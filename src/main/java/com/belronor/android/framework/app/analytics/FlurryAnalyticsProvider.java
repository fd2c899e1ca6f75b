package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands sessions, events, pages and errors to the Flurry SDK, started with the {@code apiKey}
 * parameter, and reports the app's crashes before they reach the previous handler.
 */
public class FlurryAnalyticsProvider implements IAnalyticsProvider {

    /**
     * The SDK starts and the crash reporter is installed as soon as the provider is constructed,
     * which happens while WSIApp.onCreate builds the composite.
     */
    public FlurryAnalyticsProvider(final ConfigParameters parameters, final WSIApp weatherApp) {
        // The app's own reporter below is the crash handler, not the SDK's.
        new FlurryAgent.Builder().withCaptureUncaughtExceptions(false).build(weatherApp, parameters.get("apiKey"));
        // Replaces the process-wide default handler.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionFlurryReporter(this));
    }

    /**
     * The event parameters from alternating names and values.
     */
    private static Map<String, String> params(final String... namesAndValues) {
        final Map<String, String> params = new HashMap<String, String>();
        // The argument count must be even; an odd count throws ArrayIndexOutOfBoundsException on
        // the last name. For example, ("url", u, "title", t) gives two entries.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        return params;
    }

    @Override
    public boolean canHandle(final IApplicationEvent event) {
        // Takes every event, public or not.
        return true;
    }

    @Override
    public void onStartSession(final Context context) {
        FlurryAgent.onStartSession(context);
    }

    @Override
    public void onEndSession(final Context context) {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void onEvent(final AnalyticEvent event, final String... labels) {
        // The labels are joined with commas: "a", "b" gives "a,b".
        FlurryAgent.logEvent(event.getEventName(), params("labels", TextUtils.join(",", labels)));
    }

    @Override
    public void onPageOpen(final IApplicationEvent event, final Navigator.NavigationAction action) {
        // A null action is logged as "null".
        FlurryAgent.logEvent(event.getEventName(), params("action", String.valueOf(action)));
    }

    @Override
    public void onVideoPlayed(final String url, final String title, final int percentage) {
        FlurryAgent.logEvent("video", params("url", url, "title", title, "percentage", String.valueOf(percentage)));
    }

    @Override
    public void onRSSItemOpened(final String url, final String title) {
        FlurryAgent.logEvent("rss", params("url", url, "title", title));
    }

    @Override
    public void onLayerSelection(final String layerName, final boolean enabled) {
        FlurryAgent.logEvent("layer", params("layer", layerName, "enabled", String.valueOf(enabled)));
    }

    @Override
    public void onError(final String id, final String message, final Throwable t) {
        // The SDK drops an error whose Throwable is null; the class name form takes one without.
        if (t == null) {
            FlurryAgent.onError(id, message, (String) null);
        } else {
            FlurryAgent.onError(id, message, t);
        }
    }

    @Override
    public void reportAppAndOSVersion(final String version) {
        FlurryAgent.addSessionProperty("version", version);
    }
}
