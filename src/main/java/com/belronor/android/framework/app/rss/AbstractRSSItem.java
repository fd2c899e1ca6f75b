/*
 * Holds the title and publication date every item shares; the kind checks answer false and the
 * casts null, so only a subclass that overrides them reports a kind.
 */
package com.belronor.android.framework.app.rss;

import java.util.Date;

/**
 * Title and publication date of an item; neither a simple nor a media-RSS item by default.
 */
abstract class AbstractRSSItem implements RSSItem {
    private String mTitle;
    private Date mPubDate;

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public Date getPubDate() {
        return mPubDate;
    }

    @Override
    public boolean hasPubDate() {
        return mPubDate != null;
    }

    @Override
    public boolean isMRSSItem() {
        return false;
    }

    @Override
    public MRSSItem asMRSSItem() {
        return null;
    }

    @Override
    public boolean isSimpleRSSItem() {
        return false;
    }

    @Override
    public SimpleRSSItem asSimpleRSSItem() {
        return null;
    }

    /**
     * Package-private setters: only classes in this package, such as the feed parser, can fill an
     * item.
     */
    void setTitle(String title) {
        mTitle = title;
    }

    void setPubDate(Date pubDate) {
        mPubDate = pubDate;
    }
}
