package com.belronor.android.framework.map.settings.geodata;

import java.util.List;

/**
 * A geo-data overlay of the map as the app config describes it: its id, name and the categories it
 * can be shown in (the first is its default).
 */
public class GeoOverlay {
    private final String mId;
    private final String mName;
    private final List<String> mCategories;

    public GeoOverlay(String id, String name, List<String> categories) {
        mId = id;
        mName = name;
        mCategories = categories;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public List<String> getCategories() {
        return mCategories;
    }
}
