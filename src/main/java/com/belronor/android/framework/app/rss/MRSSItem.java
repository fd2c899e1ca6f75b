package com.belronor.android.framework.app.rss;

import android.content.Context;

/**
 * A media-RSS item: its thumbnail and media contents.
 */
public interface MRSSItem extends RSSItem {
    /**
     * A media-RSS item is also an RSSItem, so its title and date come from there.
     */
    RSSThumbnail getThumbnail();

    /**
     * The item's video content, or null when it has none.
     */
    MRSSContent getVideoContent(Context context);
}
