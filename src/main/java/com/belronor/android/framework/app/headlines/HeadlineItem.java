/*
 * Holds one headline's data, fixed at construction, and opens its screen by kind.
 * performInteraction first tells the headlines manager the headline was seen at the current
 * location, then builds arguments for the kind and navigates to the kind's destination. compareTo
 * orders by priority ascending, then by bound time ascending with unbound headlines after bound
 * ones, then by id. Equality and hash depend only on the id.
 */
package com.belronor.android.framework.app.headlines;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * A headline of a location: a map, a video or a media-RSS playlist, which it opens when the user
 * taps it. Headlines sort by priority (1 is the highest), then by time, then by id.
 */
public class HeadlineItem implements Comparable<HeadlineItem> {

    /**
     * What a headline opens.
     */
    public enum Kind {
        /**
         * Each kind pairs the destination that performInteraction navigates to with the icon
         * getIcon returns.
         */
        MAP(DestinationEndPoint.HEADLINE_MAP, R.drawable.headline_icon_map),
        VIDEO(DestinationEndPoint.VIDEO_HEADLINE, R.drawable.headline_icon_video),
        MRSS(DestinationEndPoint.MULTI_GRAPHIC_HEADLINE, R.drawable.headline_icon_mrss);

        private final DestinationEndPoint mDestination;
        private final int mIcon;

        Kind(DestinationEndPoint destination, int icon) {
            mDestination = destination;
            mIcon = icon;
        }
    }

    /**
     * The screen a headline is shown on, through which it opens its own screen.
     */
    public interface HeadlinesContext {
        WSIApp getWSIApp();

        WSIAppFragmentActivity getTargetActivity();

        WSIAppComponentsProvider getComponentsProvider();
    }

    /**
     * Lower numbers sort first in compareTo, so priority 1 headlines lead the list.
     */
    private static final int HIGHEST_PRIORITY = 1;

    private final String mId;
    private final Kind mKind;
    private final String mTitle;
    private final String mDescription;
    private final int mPriority;
    private final int mBackgroundColor;
    private final Date mBindToDateAndTime;
    private final String mThumbnailUrl;
    private final String mUrl;
    /**
     * Read only by the MAP branch of performInteraction.
     */
    private final String[] mRasterLayers;
    private final String[] mGeoOverlays;

    public HeadlineItem(String id, Kind kind, String title, String description, int priority, int backgroundColor,
                        Date bindToDateAndTime, String thumbnailUrl, String url, String[] rasterLayers,
                        String[] geoOverlays) {
        mId = id;
        mKind = kind;
        mTitle = title;
        mDescription = description;
        mPriority = priority;
        mBackgroundColor = backgroundColor;
        mBindToDateAndTime = bindToDateAndTime;
        mThumbnailUrl = thumbnailUrl;
        mUrl = url;
        mRasterLayers = rasterLayers;
        mGeoOverlays = geoOverlays;
    }

    public Object getUniqueID() {
        return mId;
    }

    public int getIcon(Context context) {
        // The icon depends only on the kind; the context is not read.
        return mKind.mIcon;
    }

    public CharSequence getTitle() {
        return mTitle;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public boolean isHighestPriority() {
        return mPriority == HIGHEST_PRIORITY;
    }

    public boolean hasPlayableContent() {
        // Only MAP lacks playable content; VIDEO and MRSS both return true.
        return mKind != Kind.MAP;
    }

    public boolean isBoundToDateAndTime() {
        return mBindToDateAndTime != null;
    }

    public Date getBindToDateAndTime() {
        return mBindToDateAndTime;
    }

    /**
     * Marks the headline seen at the current location and opens its screen.
     */
    public void performInteraction(HeadlinesContext headlinesContext) {
        WSIApp app = headlinesContext.getWSIApp();
        // The acknowledgement is recorded against the location current at tap time, before
        // navigation starts.
        app.getHeadlinesManager().acknowledgeHeadline(this,
                app.getSettingsManager().getSettings(WSIAppLocationsSettings.class).getCurrentLocation());
        Bundle args = new Bundle();
        switch (mKind) {
            case MAP:
                // Copied into ArrayLists because Bundle.putStringArrayList takes an
                // ArrayList<String>.
                args.putStringArrayList("headline_item_raster_overlays", new ArrayList<String>(Arrays.asList(mRasterLayers)));
                args.putStringArrayList("headline_item_geo_overlays", new ArrayList<String>(Arrays.asList(mGeoOverlays)));
                break;
            case VIDEO:
                args.putString("param_video_url", mUrl);
                args.putString("param_headline_details_title", mTitle);
                args.putString("param_headline_details_description", mDescription);
                break;
            // Covers MRSS, the one kind left.
            default:
                args.putString("param_multi_graphic_headline_mrss_url", mUrl);
                args.putString("param_multi_graphic_headline_title", mTitle);
                args.putString("param_multi_graphic_headline_description", mDescription);
                break;
        }
        // The destination is the kind's own, and the opening is reported as CLICK_VIA_MENU.
        headlinesContext.getComponentsProvider().getNavigator().navigateTo(mKind.mDestination, args,
                Navigator.NavigationAction.CLICK_VIA_MENU);
    }

    @Override
    public int compareTo(HeadlineItem other) {
        if (mPriority != other.mPriority) {
            // Compares instead of subtracting; priorities 1 and 3 give -1, so the priority 1
            // headline sorts first.
            return mPriority < other.mPriority ? -1 : 1;
        }
        // An unbound headline counts as Long.MAX_VALUE, so at equal priority one bound at time
        // 1000 sorts before it; two unbound ones tie and fall through to the id.
        long time = mBindToDateAndTime == null ? Long.MAX_VALUE : mBindToDateAndTime.getTime();
        long otherTime = other.mBindToDateAndTime == null ? Long.MAX_VALUE : other.mBindToDateAndTime.getTime();
        if (time != otherTime) {
            return time < otherTime ? -1 : 1;
        }
        // Ids compare as strings, so "10" sorts before "9".
        return mId.compareTo(other.mId);
    }

    @Override
    public boolean equals(Object o) {
        // Two headlines with the same id are equal whatever their other fields hold.
        return o instanceof HeadlineItem && mId.equals(((HeadlineItem) o).mId);
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
