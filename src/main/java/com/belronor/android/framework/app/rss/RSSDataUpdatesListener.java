package com.belronor.android.framework.app.rss;

import java.util.Map;

/**
 * Hears the RSS data provider's loads, on the UI thread.
 */
public interface RSSDataUpdatesListener {
    void onPreUpdate(RSSDataType type);

    /**
     * Keyed by feed settings; equal settings share one entry.
     */
    void onUpdated(RSSDataType type, Map<RSSFeedConfigInfo, RSSFeed> rssData);

    void onUpdateFailed(RSSDataType type);
}
