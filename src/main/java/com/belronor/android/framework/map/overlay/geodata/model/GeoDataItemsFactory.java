/*
 * Makes geo objects: builders for the lightning and early-warning storm-cell parsers, and
 * createGeoObject for feeds that put everything in attributes. createGeoObject copies every
 * attribute into a name-to-value map. It then reads either a points list or a single lat/lon pair,
 * and picks the GeoObject subclass by data type. LIGHTNING and EWSD_STORM_CELL reach the default
 * branch and are rejected with IllegalArgumentException.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Creates geo objects and their builders.
 */
public final class GeoDataItemsFactory {

    private GeoDataItemsFactory() {
    }

    public static LightningBuilder createLightingBuilder() {
        return new LightningBuilder();
    }

    public static EWSDStormCellBuilder createEWSDStormCellBuilder() {
        return new EWSDStormCellBuilder();
    }

    /**
     * A geo object from a feed element's attributes: its point ({@code lat}, {@code lon}) or its
     * points ({@code points="lat lon,lat lon,..."}) and its values.
     */
    public static GeoObject createGeoObject(GeoDataType type, Attributes attributes) {
        Map<String, String> values = new HashMap<String, String>();
        for (int i = 0; i < attributes.getLength(); i++) {
            values.put(attributes.getLocalName(i), attributes.getValue(i));
        }
        List<LatLng> points = new ArrayList<LatLng>();
        if (values.containsKey("points")) {
            // Example: points=" 10 20 , 11 21" trims to "10 20 , 11 21" and splits at commas,
            // spaces included, into "10 20" and "11 21". These give the points (10, 20) and (11,
            // 21).
            for (String point : values.get("points").trim().split("\\s*,\\s*")) {
                String[] latLon = point.split("\\s+");
                // A point with only one number throws ArrayIndexOutOfBoundsException. Numbers
                // after the second are ignored.
                points.add(new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1])));
            }
        } else {
            // Without points, lat and lon must both be present and numeric; a missing one passes
            // null to parseDouble, which throws.
            points.add(new LatLng(Double.parseDouble(values.get("lat")), Double.parseDouble(values.get("lon"))));
        }
        switch (type) {
            case BUOY:
                return new Buoy(points, values);
            case COASTAL:
                return new CoastalPolygon(points, values);
            case WATCH_WARNING:
                return new WatchWarningPolygon(points, values);
            case PRESSURE_CENTER:
                return new PressureCenter(points, values);
            case TRAFFIC_INCIDENT:
                return new TrafficIncident(points, values);
            case TROPICAL_MODEL_TRACK:
                return new TropicalModelTrack(points, values);
            default:
                throw new IllegalArgumentException(type + " objects are built by their own parser");
        }
    }
}
