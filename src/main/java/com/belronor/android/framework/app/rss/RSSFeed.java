package com.belronor.android.framework.app.rss;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The items of one feed, in the feed's order.
 */
public class RSSFeed {
    private final List<RSSItem> mItems;

    /**
     * Keeps this list itself, not a copy.
     */
    RSSFeed(List<RSSItem> items) {
        mItems = items;
    }

    /**
     * A read-only view: changes to the kept list still show through it.
     */
    public Collection<RSSItem> getRssItems() {
        return Collections.unmodifiableList(mItems);
    }
}
