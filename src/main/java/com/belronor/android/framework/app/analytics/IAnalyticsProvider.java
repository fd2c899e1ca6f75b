package com.belronor.android.framework.app.analytics;

import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * An analytics service: told of sessions, pages opened, events, videos, RSS items, map layers and
 * errors.
 */
public interface IAnalyticsProvider {

    /**
     * Whether the provider tracks the event.
     */
    boolean canHandle(IApplicationEvent event);

    /**
     * The composite calls the session methods on every provider, whatever canHandle says.
     */
    void onStartSession(Context context);

    void onEndSession(Context context);

    /**
     * Through the composite, this is called only for events the provider can handle.
     */
    void onEvent(AnalyticEvent event, String... labels);

    void onPageOpen(IApplicationEvent event, Navigator.NavigationAction action);

    void onVideoPlayed(String url, String title, int percentPlayed);

    void onRSSItemOpened(String url, String title);

    void onLayerSelection(String layerName, boolean status);

    void onError(String id, String message, Throwable e);

    void reportAppAndOSVersion(String versionInfo);
}
