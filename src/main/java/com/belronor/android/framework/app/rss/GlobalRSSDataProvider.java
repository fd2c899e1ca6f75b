/*
 * Fetches a batch of feed configurations on a new background thread, each through
 * ServerConnectivityUtils with a SAX handler that turns items into simple or media items. It then
 * trims each feed by age and count. Listeners hear onPreUpdate synchronously on the calling
 * thread, then either onUpdated with a map from configuration to feed or onUpdateFailed, both
 * posted to the main looper. Each call starts its own thread, and nothing cancels or orders
 * overlapping loads.
 */
package com.belronor.android.framework.app.rss;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.google.android.gms.maps.model.LatLng;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Loads RSS and media-RSS feeds off the UI thread and tells its listeners on the UI thread: before
 * a load, with the feeds loaded, or that the load failed.
 */
public class GlobalRSSDataProvider {
    private static final String TAG = GlobalRSSDataProvider.class.getSimpleName();
    /**
     * Compared with the namespace URI the parser reports, so media elements match whatever prefix
     * the feed binds to it.
     */
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

    private final WSIApp mWsiApp;
    private final Set<RSSDataUpdatesListener> mListeners = new CopyOnWriteArraySet<>();
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public GlobalRSSDataProvider(WSIApp wsiApp) {
        mWsiApp = wsiApp;
    }

    public void registerListener(RSSDataUpdatesListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(RSSDataUpdatesListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Loads the given feeds; the listeners hear of them all, or of a failure when any one fails.
     */
    public void updateRssData(final RSSDataType type, Set<RSSFeedConfigInfo> feeds) {
        for (RSSDataUpdatesListener l : mListeners) {
            l.onPreUpdate(type);
        }
        // Configurations and location are captured on the calling thread at call time, so later
        // changes to the caller's set or to the current location do not reach this load.
        final List<RSSFeedConfigInfo> configs = new ArrayList<>(feeds);
        final LatLng location = getCurrentLatLng();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<RSSFeedConfigInfo, RSSFeed> data = new HashMap<>();
                try {
                    for (RSSFeedConfigInfo config : configs) {
                        // The first feed that throws ends the loop; feeds already loaded are
                        // dropped and listeners only hear of the failure.
                        data.put(config, loadFeed(config, location));
                    }
                } catch (Exception e) {
                    if (AppConfigInfo.DEBUG) {
                        Log.d(TAG, "updateRssData :: failed: " + e);
                    }
                    notifyListeners(type, null);
                    return;
                }
                notifyListeners(type, data);
            }
        }, TAG).start();
    }

    private void notifyListeners(final RSSDataType type, final Map<RSSFeedConfigInfo, RSSFeed> data) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RSSDataUpdatesListener l : mListeners) {
                    // A null map is the failure signal from the catch above.
                    if (data == null) {
                        l.onUpdateFailed(type);
                    } else {
                        l.onUpdated(type, data);
                    }
                }
            }
        });
    }

    private LatLng getCurrentLatLng() {
        WSILocation location = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getCurrentLocation();
        // Null without a current location; it is passed on to getURL as is.
        return location == null ? null : location.getGeoPoint();
    }

    private static RSSFeed loadFeed(RSSFeedConfigInfo config, LatLng location) throws Exception {
        FeedHandler handler = new FeedHandler();
        ServerConnectivityUtils.loadAndParseXml(config.getURL(location), handler, false);
        List<RSSItem> items = new ArrayList<>();
        // With a max age of 24 hours the cutoff is now minus 86,400,000 ms; the long literal keeps
        // the product in long arithmetic. Zero or less means no cutoff.
        long oldest = config.getMaxAgeHours() > 0
                ? System.currentTimeMillis() - config.getMaxAgeHours() * 3600000L : Long.MIN_VALUE;
        for (RSSItem item : handler.mItems) {
            // The cap is checked before each item, so with a max of 3 the loop stops once 3 items
            // are kept; skipped old items do not count, and zero or less means no cap.
            if (config.getMaxElements() > 0 && items.size() == config.getMaxElements()) {
                break;
            }
            // Undated items, including those whose date failed to parse, pass the age filter.
            if (!item.hasPubDate() || item.getPubDate().getTime() >= oldest) {
                items.add(item);
            }
        }
        return new RSSFeed(items);
    }

    /**
     * Reads the feed's items: an item with {@code media:content} is a media-RSS item, others are
     * simple items (their link).
     */
    private static class FeedHandler extends DefaultHandler {
        private final List<RSSItem> mItems = new ArrayList<>();
        private final StringBuilder mText = new StringBuilder();
        private final List<MRSSContent> mContents = new ArrayList<>();
        private boolean mInItem;
        private String mTitle;
        private String mLink;
        private Date mPubDate;
        private RSSThumbnail mThumbnail;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Cleared on every start tag, so endElement sees only the text after the latest start
            // tag, which is the full text for leaf elements like title.
            mText.setLength(0);
            // Only an un-namespaced item starts a new item; its fields and the shared contents
            // list are reset here.
            if ("item".equals(localName) && uri.isEmpty()) {
                mInItem = true;
                mTitle = mLink = null;
                mPubDate = null;
                mThumbnail = null;
                mContents.clear();
            } else if (mInItem && MEDIA_NS.equals(uri) && "content".equals(localName)) {
                // Sizes parse through intValue; expression nonstop marks the content as live.
                mContents.add(new MRSSContent(attributes.getValue("url"), attributes.getValue("type"),
                        intValue(attributes.getValue("duration")), intValue(attributes.getValue("width")),
                        intValue(attributes.getValue("height")), "nonstop".equals(attributes.getValue("expression"))));
            } else if (mInItem && MEDIA_NS.equals(uri) && "thumbnail".equals(localName) && mThumbnail == null) {
                // Only the first thumbnail of an item is kept.
                mThumbnail = new RSSThumbnail(attributes.getValue("url"));
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            mText.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Namespaced elements and anything outside an item, such as the channel title, are
            // ignored here.
            if (!mInItem || !uri.isEmpty()) {
                return;
            }
            String text = mText.toString().trim();
            if ("title".equals(localName)) {
                mTitle = text;
            } else if ("link".equals(localName)) {
                mLink = text;
            } else if ("pubDate".equals(localName)) {
                mPubDate = parseDate(text);
            } else if ("item".equals(localName)) {
                mInItem = false;
                // An item with no media:content becomes a simple item, so any thumbnail it had is
                // dropped.
                mItems.add(mContents.isEmpty() ? newSimpleItem() : newMediaItem());
            }
        }

        private RSSItem newSimpleItem() {
            SimpleRSSItemImpl item = new SimpleRSSItemImpl();
            item.setTitle(mTitle);
            item.setPubDate(mPubDate);
            item.setLink(mLink);
            return item;
        }

        private RSSItem newMediaItem() {
            MRSSItemImpl item = new MRSSItemImpl();
            item.setTitle(mTitle);
            item.setPubDate(mPubDate);
            item.setThumbnail(mThumbnail);
            // Entries are copied one by one because mContents is reused and cleared at the next
            // item.
            for (MRSSContent content : mContents) {
                item.addContent(content);
            }
            return item;
        }

        private static int intValue(String value) {
            try {
                // Parsed as a double and truncated, so "12.7" gives 12; empty, missing or
                // unparseable values give 0.
                return TextUtils.isEmpty(value) ? 0 : (int) Double.parseDouble(value);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        private static Date parseDate(String value) {
            try {
                // Expects day name, day, month, year, time and zone with English names via
                // Locale.US, using a new formatter per call. Anything else gives null, and the
                // item counts as undated.
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(value);
            } catch (ParseException e) {
                return null;
            }
        }
    }
}
