/*
 * Fans each analytics call out to a list of providers built once in the constructor from class
 * names and parameters. Calls run over the providers in the map's iteration order. Session, layer,
 * error and version calls reach every provider. Event, page, video and RSS calls reach only
 * providers whose canHandle accepts the event, with video plays checked as VIDEO_OPENED and RSS
 * opens as RSS_DETAILS.
 */
package com.belronor.android.framework.app.analytics;

import android.content.Context;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics: creates the configured providers through their (ConfigParameters, WSIApp)
 * constructors and passes each call to those that can handle its event.
 */
public class CompositeAnalyticsProvider implements IAnalyticsProvider {

    private static final String TAG = CompositeAnalyticsProvider.class.getSimpleName();

    /**
     * Filled only by the constructor; when no provider could be created it stays empty, every call
     * does nothing and canHandle returns false.
     */
    private final List<IAnalyticsProvider> mProviders = new ArrayList<IAnalyticsProvider>();

    /**
     * @param providers the class names of the providers and their parameters, in config order.
     */
    public CompositeAnalyticsProvider(Map<String, ConfigParameters> providers, WSIApp app) {
        for (Map.Entry<String, ConfigParameters> entry : providers.entrySet()) {
            try {
                // A missing class, a missing (ConfigParameters, WSIApp) constructor, a constructor
                // that throws, or a class that is not an IAnalyticsProvider all end in the catch
                // below.
                mProviders.add((IAnalyticsProvider) Class.forName(entry.getKey())
                        .getConstructor(ConfigParameters.class, WSIApp.class)
                        .newInstance(entry.getValue(), app));
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "cannot create the analytics provider " + entry.getKey(), e);
            }
        }
    }

    @Override
    public boolean canHandle(IApplicationEvent event) {
        // Returns true at the first provider that accepts; with providers that reject, then
        // accept, it stops at the second.
        for (IAnalyticsProvider provider : mProviders) {
            if (provider.canHandle(event)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStartSession(Context context) {
        for (IAnalyticsProvider provider : mProviders) {
            provider.onStartSession(context);
        }
    }

    @Override
    public void onEndSession(Context context) {
        for (IAnalyticsProvider provider : mProviders) {
            provider.onEndSession(context);
        }
    }

    @Override
    public void onEvent(AnalyticEvent event, String... labels) {
        for (IAnalyticsProvider provider : mProviders) {
            // Each provider is asked on its own, so one that rejects the event is skipped while
            // the others still receive it.
            if (provider.canHandle(event)) {
                provider.onEvent(event, labels);
            }
        }
    }

    @Override
    public void onPageOpen(IApplicationEvent event, Navigator.NavigationAction action) {
        for (IAnalyticsProvider provider : mProviders) {
            if (provider.canHandle(event)) {
                provider.onPageOpen(event, action);
            }
        }
    }

    @Override
    public void onVideoPlayed(String url, String title, int percentPlayed) {
        for (IAnalyticsProvider provider : mProviders) {
            // A provider gets play reports only if it accepts VIDEO_OPENED.
            if (provider.canHandle(AnalyticEvent.VIDEO_OPENED)) {
                provider.onVideoPlayed(url, title, percentPlayed);
            }
        }
    }

    @Override
    public void onRSSItemOpened(String url, String title) {
        for (IAnalyticsProvider provider : mProviders) {
            // RSS item opens are filtered as if the RSS details page were opened.
            if (provider.canHandle(DestinationEndPoint.RSS_DETAILS)) {
                provider.onRSSItemOpened(url, title);
            }
        }
    }

    @Override
    public void onLayerSelection(String layerName, boolean status) {
        // No canHandle check here: every provider hears layer selections, as with errors and
        // version reports below.
        for (IAnalyticsProvider provider : mProviders) {
            provider.onLayerSelection(layerName, status);
        }
    }

    @Override
    public void onError(String id, String message, Throwable e) {
        for (IAnalyticsProvider provider : mProviders) {
            provider.onError(id, message, e);
        }
    }

    @Override
    public void reportAppAndOSVersion(String versionInfo) {
        for (IAnalyticsProvider provider : mProviders) {
            provider.reportAppAndOSVersion(versionInfo);
        }
    }
}
