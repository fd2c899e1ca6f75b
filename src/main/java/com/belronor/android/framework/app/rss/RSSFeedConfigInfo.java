package com.belronor.android.framework.app.rss;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * A feed's settings: URL (may hold a location tag), content type, limits, names and player
 * parameters. Equal settings are equal map keys.
 */
public interface RSSFeedConfigInfo {
    /**
     * Takes the location so that a URL with a location tag can be completed.
     */
    String getURL(LatLng currentLatLng);

    boolean hasLocationTag();

    String getAdvertisementURL();

    String getContentType();

    int getMaxAgeHours();

    int getMaxElements();

    String getName();

    /**
     * Builds a feed's settings, with no age or count limit (0).
     */
    class Builder {
        private String mUrl;
        private String mContentType;
        private final Map<String, String> mNames = new HashMap<>(2);
        private final Map<String, String> mPlayerParameters = new HashMap<>(2);

        public Builder url(String url) {
            mUrl = url;
            return this;
        }

        public Builder contentType(String contentType) {
            mContentType = contentType;
            return this;
        }

        /**
         * A second name for the same language replaces the first.
         */
        public Builder addRSSFeedName(String language, String name) {
            mNames.put(language, name);
            return this;
        }

        /**
         * A repeated key replaces the earlier value.
         */
        public Builder addRSSFeedPlayerParameters(String key, String value) {
            mPlayerParameters.put(key, value);
            return this;
        }

        /**
         * Copies both maps, so changing or reusing the builder afterwards leaves the built
         * settings as they are.
         */
        public RSSFeedConfigInfo build() {
            return new RSSFeedConfigInfoImpl(mUrl, mContentType, 0, 0,
                    new HashMap<>(mNames), new HashMap<>(mPlayerParameters));
        }
    }
}
