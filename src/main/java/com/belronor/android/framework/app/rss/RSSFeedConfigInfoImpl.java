/*
 * Holds one feed's configuration: a URL template, content type, age and element limits, localized
 * names and player parameters. getURL and hasLocationTag hand the URL template to ServiceUtils for
 * location handling. getName picks a localized name by a fallback chain, and getAdvertisementURL
 * picks an ad tag from the player parameters. equals and hashCode use all six fields, so two
 * configs built from equal values are equal and hash the same.
 */
package com.belronor.android.framework.app.rss;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.utils.ServiceUtils;
import com.belronor.android.framework.utils.WSIAppConstants;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

class RSSFeedConfigInfoImpl implements RSSFeedConfigInfo {

    private final String mURL;
    private final String mContentType;
    private final int mMaxAgeHours;
    private final int mMaxElements;

    private final Map<String, String> mLocalizedNames;

    /**
     * The empty initial map is always replaced in the constructor by the argument, which may be
     * null; getAdvertisementURL, equals and hashCode all handle a null map.
     */
    private Map<String, String> mPlayerParameters = new HashMap<>(2);

    RSSFeedConfigInfoImpl(final String url,
                          final String contentType,
                          final int maxAgeHours,
                          final int maxElements,
                          final Map<String, String> localizedNames,
                          final Map<String, String> playerParameters) {

        mURL = url;
        mContentType = contentType;
        mMaxAgeHours = maxAgeHours;
        mMaxElements = maxElements;
        // Both maps are stored as the references passed in, so later changes by the caller alter
        // getName, getAdvertisementURL, equals and hashCode.
        mLocalizedNames = localizedNames;
        mPlayerParameters = playerParameters;
    }

    @Override
    public String getURL(LatLng currentLatLng) {
        // The stored template is not changed; each call builds a fresh URL for the given position.
        return ServiceUtils.encodeLocationIntoURL(mURL, currentLatLng);
    }

    @Override
    public boolean hasLocationTag() {
        return ServiceUtils.hasLocationTag(mURL);
    }

	@Override
    public String getAdvertisementURL(){
        String advertisementURL = null;
        if(mPlayerParameters != null){
            // "AdTagPhone" wins when present with a non-null value; otherwise "AdTag" is used.
            // With neither key, or no map at all, the result is null. An empty "AdTagPhone" value
            // is still returned as-is.
            if(null != mPlayerParameters.get("AdTagPhone")){
                advertisementURL = mPlayerParameters.get("AdTagPhone");
            }else{
                advertisementURL = mPlayerParameters.get("AdTag");
            }
        }

        return advertisementURL;
    }

    @Override
    public String getContentType() {
        return mContentType;
    }

	@Override
    public int getMaxAgeHours() {
        return mMaxAgeHours;
    }

	@Override
    public int getMaxElements(){
        return mMaxElements;
    }

	@Override
    public String getName() {
        return doGetFeedName(mLocalizedNames);
    }

    /**
     * For example, with names {"en": "Weather", "fr": "Meteo"} and a device language of "fr", this
     * returns "Meteo". With language "de" and no entry for the default locale's language either,
     * it returns the first value in the map's iteration order. An empty map gives null.
     */
    private String doGetFeedName(final Map<String, String> names) {
        final String localizedName;
        if(names == null) {
            localizedName = null;
        }
        else {
            // current language first, then the default locale, then any available name
            String result = names.get(Locale.getDefault().getLanguage());
            if(TextUtils.isEmpty(result)) {
                result = names.get(WSIAppConstants.DEFAULT_LOCALE.getLanguage());

                // Empty strings are skipped only at the first two steps; the fallback value taken
                // below may itself be empty.
                if(TextUtils.isEmpty(result)) {
                    final Iterator<String> localizedStringsIterator = names.values().iterator();
                    if(localizedStringsIterator.hasNext()) {
                        result = localizedStringsIterator.next();
                    }
                }
            }
            localizedName = result;
        }
        return localizedName;
    }

    /**
     * Uses the same fields as equals, so equal objects always produce the same hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mContentType == null) ? 0 : mContentType.hashCode());
        result = prime * result + ((mLocalizedNames == null) ? 0 : mLocalizedNames.hashCode());
        result = prime * result + mMaxAgeHours;
        result = prime * result + mMaxElements;
        result = prime * result + ((mPlayerParameters == null) ? 0 : mPlayerParameters.hashCode());
        result = prime * result + ((mURL != null) ? mURL.hashCode() : 0);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass is never equal to an instance of
        // this class.
        if (getClass() != obj.getClass())
            return false;
        RSSFeedConfigInfoImpl other = (RSSFeedConfigInfoImpl) obj;
        if (mContentType == null) {
            if (other.mContentType != null)
                return false;
        } else if (!mContentType.equals(other.mContentType))
            return false;
        if (mLocalizedNames == null) {
            if (other.mLocalizedNames != null)
                return false;
        } else if (!mLocalizedNames.equals(other.mLocalizedNames))
            return false;
        if (mMaxAgeHours != other.mMaxAgeHours)
            return false;
        if (mMaxElements != other.mMaxElements)
            return false;
        if (mPlayerParameters == null) {
            if (other.mPlayerParameters != null)
                return false;
        } else if (!mPlayerParameters.equals(other.mPlayerParameters))
            return false;
        if (mURL == null) {
            if (other.mURL != null)
                return false;
        } else if (!mURL.equals(other.mURL))
            return false;
        return true;
    }

}
