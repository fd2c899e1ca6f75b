package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * The data a raster layer shows, by the id the map services know it under ("NONE" for no layer).
 */
public class LayerDefinition {
    private final String mId;

    public LayerDefinition(String id) {
        mId = id;
    }

    /**
     * This id alone decides Layer equality and hashing.
     */
    public String getId() {
        return mId;
    }
}
