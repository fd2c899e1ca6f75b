package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;

import java.util.List;

/**
 * A geo-data overlay of the map as the app config describes it: its id, name and the categories it
 * can be shown in (the first is its default), and the type of its feed's data.
 */
public class GeoOverlay {
    private final String mId;
    private final String mName;
    private final List<String> mCategories;
    private final GeoDataType mType;

    public GeoOverlay(String id, String name, List<String> categories, GeoDataType type) {
        // The list is kept as given, not copied. Its first entry is the default category, so it
        // must not be empty.
        mId = id;
        mName = name;
        mCategories = categories;
        // Null when the map can't show the feed's data, as getType says.
        mType = type;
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

    /**
     * The type of the overlay's data, or null when the map can't show it.
     */
    public GeoDataType getType() {
        return mType;
    }
}
