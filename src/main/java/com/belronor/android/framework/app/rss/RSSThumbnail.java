package com.belronor.android.framework.app.rss;

/**
 * The {@code media:thumbnail} of a media-RSS item.
 */
public class RSSThumbnail {
    private final String mUrl;

    /**
     * Built only within this package; the URL cannot change afterwards.
     */
    RSSThumbnail(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }
}
