package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * A coastal marine forecast zone, named by its UG code; its forecast text is loaded on a tap.
 */
public class CoastalPolygon extends GeoObject {

    /**
     * Built only by GeoDataItemsFactory and shown as a PolygonOverlayItem.
     */
    CoastalPolygon(List<LatLng> points, Map<String, String> values) {
        super(GeoDataType.COASTAL, points, values);
    }

    /**
     * The "ugc" attribute, or null when it is absent.
     */
    public String getUgCode() {
        return getValue("ugc");
    }
}
