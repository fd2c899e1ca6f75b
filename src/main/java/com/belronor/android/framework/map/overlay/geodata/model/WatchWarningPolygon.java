package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.utils.ParserUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * The area of a watch or warning: its type number (the hazard), its subtype (e.g. W for a warning,
 * A for a watch) and its text.
 */
public class WatchWarningPolygon extends GeoObject {

    WatchWarningPolygon(List<LatLng> points, Map<String, String> values) {
        super(GeoDataType.WATCH_WARNING, points, values);
    }

    public int getTypeAsInt() {
        // A missing, blank or non-numeric type gives 0 instead of throwing.
        return ParserUtils.intValue(getType(), 0);
    }

    public String getType() {
        return getValue("type");
    }

    public String getSubType() {
        return getValue("subtype");
    }

    public String getDesc() {
        return getValue("desc");
    }
}
