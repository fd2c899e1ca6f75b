/*
 * Stores a media item's media:content entries in the order added plus one thumbnail, and picks
 * which content to play from them. The feed parser in this package fills both through the
 * package-private adders.
 */
package com.belronor.android.framework.app.rss;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.belronor.android.framework.utils.WSIAppMediaUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A media-RSS item: its {@code media:content} entries and thumbnail.
 */
abstract class AbstractMediaRss extends AbstractRSSItem implements MRSSItem {
    private final List<MRSSContent> mContents = new ArrayList<>(1);
    private RSSThumbnail mThumbnail;

    @Override
    public RSSThumbnail getThumbnail() {
        return mThumbnail;
    }

    /**
     * The URL of the video content when there is one, else of the first content; null without
     * content.
     */
    public String getContentUrl(Context context) {
        MRSSContent video = getVideoContent(context);
        if (video != null) {
            return video.getUrl();
        }
        return mContents.isEmpty() ? null : mContents.get(0).getUrl();
    }

    @Override
    public MRSSContent getVideoContent(Context context) {
        // Returns the first content whose type starts with video (e.g. video/mp4); an empty type
        // is guessed from the URL through WSIAppMediaUtils, and a content with neither type nor
        // URL is skipped.
        for (MRSSContent content : mContents) {
            String type = content.getType();
            if (TextUtils.isEmpty(type) && content.getUrl() != null) {
                type = WSIAppMediaUtils.getMimeTypeFromUri(context, Uri.parse(content.getUrl()));
            }
            if (type != null && type.startsWith("video")) {
                return content;
            }
        }
        return null;
    }

    public boolean isLiveContent() {
        for (MRSSContent content : mContents) {
            // True as soon as any content is live; an item without contents is never live.
            if (content.isLive()) {
                return true;
            }
        }
        return false;
    }

    void addContent(MRSSContent content) {
        mContents.add(content);
    }

    void setThumbnail(RSSThumbnail thumbnail) {
        mThumbnail = thumbnail;
    }

    @Override
    public String toString() {
        // May be null when the feed item had no title.
        return getTitle();
    }
}
