package com.belronor.android.framework.app.rss;

import java.util.Date;

/**
 * One item of an RSS feed: a simple item (a link) or a media-RSS item.
 */
public interface RSSItem {
    String getTitle();

    Date getPubDate();

    /**
     * Check this before using getPubDate.
     */
    boolean hasPubDate();

    boolean isMRSSItem();

    /**
     * Call only when isMRSSItem is true; likewise asSimpleRSSItem with isSimpleRSSItem.
     */
    MRSSItem asMRSSItem();

    boolean isSimpleRSSItem();

    SimpleRSSItem asSimpleRSSItem();

    /**
     * Opens the item: the screen that shows it.
     */
    void performInteraction(RSSContext rssContext);
}
