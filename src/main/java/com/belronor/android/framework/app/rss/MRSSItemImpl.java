/*
 * Media RSS item that, on interaction, opens either the video player or the RSS details page,
 * chosen by the MIME type of its content URL. The content URL is resolved through the app, and
 * nothing happens when it is empty. A null MIME type, or one without "image", leads to the video
 * player with a bundle of ad URL, title, optional date, live flag and optional video size. Image
 * content opens the details page with the URL and the item's string form as title.
 */
package com.belronor.android.framework.app.rss;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppMediaUtils;

/**
 * Implementation of {@link MRSSItem}
 */
class MRSSItemImpl extends AbstractMediaRss {
    @Override
    public boolean isMRSSItem() {
        return true;
    }

    @Override
    public MRSSItem asMRSSItem() {
        return this;
    }

    @Override
    public void performInteraction(RSSContext rssContext) {
        final String contentUrl = getContentUrl(rssContext.getWSIApp());
        if (!TextUtils.isEmpty(contentUrl)) {
            final String uriMimeType = WSIAppMediaUtils.getMimeTypeFromUri(rssContext.getWSIApp(), Uri.parse(contentUrl));
            // Unknown content (null MIME type) is treated as video; for example "image/jpeg" goes
            // to the details page while "video/mp4" or null goes to the player.
            if (uriMimeType == null || !uriMimeType.contains("image")) {
                final Bundle b = new Bundle();
                b.putString("param_video_url", contentUrl);
                String adUrl = rssContext.getAdUrl();
                // An empty ad URL from the context falls back to the video ads URL in the
                // advertising settings.
                if (TextUtils.isEmpty(adUrl)) {
                    adUrl = rssContext.getWSIApp().getSettingsManager().getSettings(WSIAppAdvertisingSettings.class).getVideoAdsURL();
                }
                b.putString("param_ads_video_url", adUrl);
                b.putString("param_multi_graphic_headline_title", getTitle());
                // The date key is only present when the item has a publication date, so the player
                // must cope with it being absent.
                if (hasPubDate()) {
                    b.putLong("param_multi_graphic_headline_date_time", getPubDate().getTime());
                }
                b.putBoolean("param_multi_graphic_headline_is_live", isLiveContent());
                final MRSSContent videoContent = getVideoContent(rssContext.getWSIApp());
                // Width and height are added only when a video content entry is found, so they can
                // also be absent.
                if (videoContent != null) {
                    b.putInt("param_multi_graphic_headline_video_width", videoContent.getWidth());
                    b.putInt("param_multi_graphic_headline_video_height", videoContent.getHeight());
                }
                rssContext.getComponentsProvider().getNavigator().navigateTo(
                        DestinationEndPoint.VIDEO_PLAYER,
                        b,
                        Navigator.NavigationAction.OPEN_VIA_BACKPRESS
                );
            } else {
                final Bundle b = new Bundle(2);
                b.putSerializable("rss_details_url", contentUrl);
                b.putSerializable("rss_details_title", this.toString());
                rssContext.getComponentsProvider().getNavigator().navigateTo(
                        DestinationEndPoint.RSS_DETAILS,
                        b,
                        Navigator.NavigationAction.OPEN_VIA_PAGE
                );
            }
        }
    }
}
