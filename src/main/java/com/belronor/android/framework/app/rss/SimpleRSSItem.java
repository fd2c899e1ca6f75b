package com.belronor.android.framework.app.rss;

/**
 * Common interface for Simple RSS items
 */
public interface SimpleRSSItem extends RSSItem, Comparable<SimpleRSSItem> {
    /**
     * Get a link to the content of Simple RSS item
     * @return Link to the content of Simple RSS item
     */
    public String getLinkToRSSContent();
}
