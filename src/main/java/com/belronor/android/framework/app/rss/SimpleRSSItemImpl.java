/*
 * Plain RSS item identified by its link URL. On interaction it opens the RSS details page for that
 * link, titled with toString, which is the item's title. Equality and hash depend only on the URL,
 * while compareTo orders items by publication date. So two items with the same date but different
 * links compare as 0 yet are not equal.
 */
package com.belronor.android.framework.app.rss;

import android.os.Bundle;
import android.text.TextUtils;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * Implementation of {@link SimpleRSSItem}
 */
class SimpleRSSItemImpl extends AbstractRSSItem implements SimpleRSSItem {
    /**
     * Set through setLink; while it is null or empty, performInteraction does nothing.
     */
    private String mUrl;

    @Override
    public String getLinkToRSSContent() {
        return mUrl;
    }

    @Override
    public void performInteraction(RSSContext rssContext) {
        // asSimpleRSSItem returns this, so this reads mUrl directly.
        String rssItemUrl = asSimpleRSSItem().getLinkToRSSContent();
        if (!TextUtils.isEmpty(rssItemUrl)) {
            final Bundle b = new Bundle(2);
            b.putSerializable("rss_details_url", rssItemUrl);
            b.putSerializable("rss_details_title", this.toString());
            rssContext.getComponentsProvider().getNavigator().navigateTo(
                    DestinationEndPoint.RSS_DETAILS,
                    b,
                    Navigator.NavigationAction.OPEN_VIA_PAGE
            );
        }
    }

    @Override
    public boolean isSimpleRSSItem() {
        return true;
    }

    @Override
    public SimpleRSSItem asSimpleRSSItem() {
        return this;
    }

    @Override
    public int compareTo(SimpleRSSItem another) {
        // Earlier dates compare smaller, so an ascending sort puts the oldest items first; a null
        // argument makes this item compare greater.
        return another == null ? 1 : getPubDate().compareTo(another.getPubDate());
    }

    void setLink(String url) {
        mUrl = url;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public int hashCode() {
        return mUrl == null ? 0 : mUrl.hashCode();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object instanceof SimpleRSSItemImpl) {
            SimpleRSSItemImpl other = (SimpleRSSItemImpl) object;
            // Two items with null links are equal; otherwise the URL strings must match exactly.
            return mUrl == null ? other.getLinkToRSSContent() == null : mUrl.equals(other.getLinkToRSSContent());
        }

        return false;
    }
}
