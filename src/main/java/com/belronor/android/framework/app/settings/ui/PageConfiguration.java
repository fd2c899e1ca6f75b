package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * One configured page: the screen it opens and its short name.
 */
public class PageConfiguration {
    private final DestinationEndPoint mPageEndPoint;
    private final String mShortPageName;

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
}
