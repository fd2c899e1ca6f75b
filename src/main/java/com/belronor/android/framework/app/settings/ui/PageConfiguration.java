package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * One configured page: the screen it opens, its short name and its ad.
 */
public class PageConfiguration {
    private final DestinationEndPoint mPageEndPoint;
    private final String mShortPageName;
    /**
     * Head of a chain of fallbacks; not final since addPageAdvertising sets it on the first add.
     */
    private Advertising mPageAdvertising;

    public PageConfiguration(DestinationEndPoint pageEndPoint, String shortPageName) {
        mPageEndPoint = pageEndPoint;
        mShortPageName = shortPageName;
    }

    public DestinationEndPoint getPageEndPoint() {
        return mPageEndPoint;
    }

    public String getShortPageName() {
        return mShortPageName;
    }

    /**
     * The page's ad, whose fallbacks follow the config order; null when it has none.
     */
    public Advertising getPageAdvertising() {
        return mPageAdvertising;
    }

    /**
     * Adds an ad: the first is the page's ad, each next one the fallback of the one before.
     */
    public void addPageAdvertising(Advertising advertising) {
        if (mPageAdvertising == null) {
            mPageAdvertising = advertising;
            return;
        }
        // Walks to the chain's end, so adding A, B, C gives A, then B, then C; each add takes one
        // step per ad already there.
        Advertising last = mPageAdvertising;
        while (last.getFallback() != null) {
            last = last.getFallback();
        }
        last.setFallback(advertising);
    }
}
