package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.google.android.gms.maps.model.LatLng;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An object of a geo-data feed: its kind, its point (or the points of its shape or track) and the
 * feed's values for it, with views of it as each kind.
 */
public class GeoObject {
    private final GeoDataType mGeoDataType;
    private final List<LatLng> mPoints;
    private final Map<String, String> mValues;

    GeoObject(GeoDataType geoDataType, List<LatLng> points, Map<String, String> values) {
        mGeoDataType = geoDataType;
        mPoints = points;
        // Kinds built without values get an empty map, so getValue returns null instead of
        // throwing.
        mValues = values != null ? values : Collections.<String, String>emptyMap();
    }

    public GeoDataType getGeoDataType() {
        return mGeoDataType;
    }

    public LatLng getPosition() {
        // The first point, which is the first vertex for an area or a track. The list must not be
        // empty.
        return mPoints.get(0);
    }

    /**
     * The list is the same one passed to the constructor, not a copy.
     */
    public List<LatLng> getPoints() {
        return mPoints;
    }

    /**
     * The feed's value of that name, or null.
     */
    protected String getValue(String name) {
        return mValues.get(name);
    }

    /**
     * The text a callout shows for the object: the feed's description.
     */
    public CharSequence getDescription(WSIMapSettingsHolder settingsHolder, Context context) {
        // Null when there is no "desc" value. Subclasses may override this to compute the text.
        return getValue("desc");
    }

    /**
     * Each as* cast throws ClassCastException for another kind, so check getGeoDataType or
     * instanceof first.
     */
    public Buoy asBuoy() {
        return (Buoy) this;
    }

    public CoastalPolygon asCoastalPolygon() {
        return (CoastalPolygon) this;
    }

    public TropicalModelTrack asTropicalModelTrack() {
        return (TropicalModelTrack) this;
    }

    public WatchWarningPolygon asWatchWarningPolygon() {
        return (WatchWarningPolygon) this;
    }

    public PressureCenter asPressureCenter() {
        return (PressureCenter) this;
    }

    public TrafficIncident asTrafficIncident() {
        return (TrafficIncident) this;
    }

    public EWSDStormCell asEWSDStormCell() {
        return (EWSDStormCell) this;
    }
}
