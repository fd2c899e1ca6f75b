package com.belronor.android.framework.app.rss;

/**
 * One {@code media:content} of a media-RSS item.
 */
public class MRSSContent {
    private final String mUrl;
    private final String mType;
    private final int mDuration;
    private final int mWidth;
    private final int mHeight;
    private final boolean mLive;

    /**
     * Built only within this package; every field is final, so a content never changes once made.
     */
    MRSSContent(String url, String type, int duration, int width, int height, boolean live) {
        mUrl = url;
        mType = type;
        mDuration = duration;
        mWidth = width;
        mHeight = height;
        mLive = live;
    }

    public String getUrl() {
        return mUrl;
    }

    /** The MIME type the feed gives, or null. */
    public String getType() {
        return mType;
    }

    /** In seconds; 0 when unknown. */
    public int getDuration() {
        return mDuration;
    }

    /**
     * Width and height are kept exactly as given; nothing here checks their range.
     */
    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /** A stream that does not end ({@code expression="nonstop"}). */
    public boolean isLive() {
        return mLive;
    }
}
