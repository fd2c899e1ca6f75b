/*
 * Fetches the headline list for the app's current location in a background task and parses each
 * Headline element of the answer into a HeadlineItem. It then swaps the result in together with
 * the location it belongs to. Listeners get a fresh copy of that set after each successful load,
 * once on registration when something is loaded, and after each dismissal change. Dismissed ids
 * and acknowledged id-and-location keys live in a private SharedPreferences file and are only read
 * through the query methods; the loaded set itself is not filtered here.
 */
package com.belronor.android.framework.app.headlines;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.WSIAsyncTasksManager;

import org.xml.sax.Attributes;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Loads the headlines of the current location from the headline server
 * ({@code Headlines?ll=lat,lng} answering {@code <Headlines><Headline id="" kind="MAP|VIDEO|MRSS"
 * title="" description="" priority="" color="#rrggbb" time="ms" thumbnail="" url="" layers=""
 * overlays=""/></Headlines>}), keeps which the user dismissed and which he has seen, and tells its
 * listeners of each change on the UI thread.
 */
public class HeadlinesManager {
    private static final String PREFS_NAME = "headlines";
    private static final String PREF_DISMISSED = "dismissed";
    private static final String PREF_ACKNOWLEDGED = "acknowledged";

    private final WSIApp mApp;
    private final SharedPreferences mPrefs;
    /**
     * Copy-on-write, so a listener may register or unregister from inside onHeadlineUpdated
     * without disturbing the loop in notifyListeners; adding the same listener twice keeps one
     * entry.
     */
    private final Set<HeadlinesUpdatesListener> mListeners = new CopyOnWriteArraySet<HeadlinesUpdatesListener>();
    /**
     * Set only together with mHeadlines in onObtainLoadedData, so the two describe the same
     * location; null until a first load is obtained.
     */
    private WSILocation mLocation;
    private Set<HeadlineItem> mHeadlines = new TreeSet<HeadlineItem>();

    public HeadlinesManager(WSIApp app) {
        mApp = app;
        mPrefs = app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Loads the headlines of the current location; the listeners hear of them once loaded. A failed
     * load keeps the headlines known.
     */
    public void update() {
        // Read once here and captured by the delegate, so a location change during the load cannot
        // change which location the result is stored under.
        final WSILocation location = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .getCurrentLocation();
        if (location == null) {
            return;
        }
        WSIAsyncTasksManager.WSIAsyncTaskDelegate delegate = new WSIAsyncTasksManager.WSIAsyncTaskDelegate() {
            private Set<HeadlineItem> mLoaded;

            @Override
            public void onPreLoad() {
            }

            @Override
            public String getAssociatedAsyncTaskKey() {
                // The key is built from the location id, so loads for different locations get
                // different keys.
                return "headlines:" + location.getLocationId().getId();
            }

            @Override
            public void loadData() throws Throwable {
                mLoaded = load(location);
            }

            @Override
            public Object getLoadedData() {
                return mLoaded;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onObtainLoadedData(Object data) {
                mLocation = location;
                mHeadlines = (Set<HeadlineItem>) data;
            }

            @Override
            public void onLoadSucceed() {
                notifyListeners();
            }

            @Override
            public void onLoadFailed() {
            }
        };
        WSIAsyncTasksManager.startUnlessRunning(delegate);
    }

    private Set<HeadlineItem> load(WSILocation location) throws Exception {
        WSIMapServicesSettings services = mApp.getSettingsManager().getSettings(WSIMapServicesSettings.class);
        // A TreeSet, so order and duplicate removal follow HeadlineItem's own comparison rather
        // than document order.
        final Set<HeadlineItem> headlines = new TreeSet<HeadlineItem>();
        RootElement root = new RootElement("Headlines");
        // Only Headline elements that are direct children of the Headlines root fire the listener.
        Element headline = root.getChild("Headline");
        headline.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String time = attributes.getValue("", "time");
                // kind must match a Kind constant name exactly (e.g. MAP), priority must be an
                // integer and color must be something Color.parseColor accepts, such as #ff0000. A
                // missing or malformed value throws, while an absent or empty time just leaves the
                // date null.
                headlines.add(new HeadlineItem(attributes.getValue("", "id"),
                        HeadlineItem.Kind.valueOf(attributes.getValue("", "kind")),
                        attributes.getValue("", "title"), attributes.getValue("", "description"),
                        Integer.parseInt(attributes.getValue("", "priority")),
                        Color.parseColor(attributes.getValue("", "color")),
                        TextUtils.isEmpty(time) ? null : new Date(Long.parseLong(time)),
                        attributes.getValue("", "thumbnail"), attributes.getValue("", "url"),
                        split(attributes.getValue("", "layers")), split(attributes.getValue("", "overlays"))));
            }
        });
        // For a location at 40.5, -3.25 the request ends in /Headlines?ll=40.5,-3.25, appended
        // straight after the service id.
        ServerConnectivityUtils.loadAndParseXml(services.getServicesUrl() + services.getServiceId() + "/Headlines?ll="
                + location.getGeoPoint().latitude + "," + location.getGeoPoint().longitude, root.getContentHandler(), false);
        return headlines;
    }

    private static String[] split(String list) {
        // Null or empty gives an empty array; otherwise it splits on each single space, so "a b"
        // gives [a, b] and a double space yields an empty entry between.
        return TextUtils.isEmpty(list) ? new String[0] : list.split(" ");
    }

    /**
     * Adds a listener; it hears at once of the headlines already loaded.
     */
    public void registerHeadlinesUpdatesListener(HeadlinesUpdatesListener listener) {
        mListeners.add(listener);
        if (mLocation != null) {
            // Replays the last loaded set to the new listener only, as its own copy; before any
            // load nothing is sent.
            listener.onHeadlineUpdated(mLocation, new TreeSet<HeadlineItem>(mHeadlines));
        }
    }

    public void unregisterHeadlinesUpdatesListener(HeadlinesUpdatesListener listener) {
        mListeners.remove(listener);
    }

    private void notifyListeners() {
        for (HeadlinesUpdatesListener listener : mListeners) {
            // Each listener gets its own copy, so one listener changing its set affects neither
            // the manager nor the others.
            listener.onHeadlineUpdated(mLocation, new TreeSet<HeadlineItem>(mHeadlines));
        }
    }

    public boolean isDismissed(HeadlineItem headlineItem) {
        return mPrefs.getStringSet(PREF_DISMISSED, new HashSet<String>()).contains(headlineItem.getUniqueID());
    }

    /**
     * Hides a headline until {@link #revealDismissedHeadlines()}.
     */
    public void dismissHeadline(HeadlineItem headlineItem) {
        // Copied before adding because the set SharedPreferences returns must not be modified in
        // place; apply writes to disk in the background, but later reads see the change at once.
        Set<String> dismissed = new HashSet<String>(mPrefs.getStringSet(PREF_DISMISSED, new HashSet<String>()));
        dismissed.add((String) headlineItem.getUniqueID());
        mPrefs.edit().putStringSet(PREF_DISMISSED, dismissed).apply();
        // Listeners get the unchanged headline set again so they can re-check isDismissed.
        notifyListeners();
    }

    public void revealDismissedHeadlines() {
        mPrefs.edit().remove(PREF_DISMISSED).apply();
        notifyListeners();
    }

    public boolean isHeadlineAcknowledged(HeadlineItem headlineItem, WSILocation location) {
        return mPrefs.getStringSet(PREF_ACKNOWLEDGED, new HashSet<String>()).contains(key(headlineItem, location));
    }

    /**
     * Marks a headline seen at a location.
     */
    public void acknowledgeHeadline(HeadlineItem headlineItem, WSILocation location) {
        Set<String> acknowledged = new HashSet<String>(mPrefs.getStringSet(PREF_ACKNOWLEDGED, new HashSet<String>()));
        // Unlike dismissal, which goes by headline id alone, acknowledgement is stored per
        // location; no listener is notified.
        acknowledged.add(key(headlineItem, location));
        mPrefs.edit().putStringSet(PREF_ACKNOWLEDGED, acknowledged).apply();
    }

    private static String key(HeadlineItem headlineItem, WSILocation location) {
        // E.g. id abc at location 123 gives "abc@123"; a null location gives "abc@", one key
        // shared by every null-location call for that headline.
        return headlineItem.getUniqueID() + "@" + (location == null ? "" : location.getLocationId().getId());
    }
}
