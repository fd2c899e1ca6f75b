/*
 * Reports an app open to the MoPub conversion tracker when a session starts and does nothing for
 * every other callback. canHandle always returns false, so it accepts no application events.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;

import com.mopub.mobileads.MoPubConversionTracker;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;

public class TwitterAnalyticsProvider implements IAnalyticsProvider {

    /**
     * The parameters and app arguments are not used.
     */
    public TwitterAnalyticsProvider(final ConfigParameters parameters, final WSIApp weatherApp) {}

    @Override
    public boolean canHandle(final IApplicationEvent event) {
        return false;
    }

    @Override
    public void onStartSession(final Context context) {
        // A new tracker is created for each session start, and the given context is passed
        // straight to it.
        new MoPubConversionTracker().reportAppOpen(context);
    }

    @Override
    public void onEndSession(final Context context) {}

    @Override
    public void onEvent(final AnalyticEvent event, final String[] params) {}

    @Override
    public void onPageOpen(final IApplicationEvent event, final Navigator.NavigationAction action) {}

    @Override
    public void onVideoPlayed(final String url, final String title, final int percentage) {}

    @Override
    public void onRSSItemOpened(final String url, final String title) {}

    @Override
    public void onLayerSelection(final String layerName, final boolean enabled) {}

    @Override
    public void onError(final String id, final String message, final Throwable t) {}

    @Override
    public void reportAppAndOSVersion(final String version) {}
}
