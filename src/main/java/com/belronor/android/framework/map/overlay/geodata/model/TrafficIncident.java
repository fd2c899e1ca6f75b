package com.belronor.android.framework.map.overlay.geodata.model;

import android.content.Context;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * A traffic incident: its type, severity (1 to 4), text and start and end times
 * ("MM/dd/yyyy hh:mm:ss a").
 */
public class TrafficIncident extends GeoObject {

    /**
     * The kinds of incident; those without a planned end are shown with the time since they began.
     */
    public enum Type {
        /**
         * Names must match the feed's "type" text exactly for valueOf.
         */
        ACCIDENT(R.string.geo_traffic_incident_accident, true),
        CONGESTION(R.string.geo_traffic_incident_congestion, true),
        CONSTRUCTION(R.string.geo_traffic_incident_construction, false);

        private final int mTypeStringNameResId;
        private final boolean mRelativeTimeUsed;

        Type(int typeStringNameResId, boolean relativeTimeUsed) {
            mTypeStringNameResId = typeStringNameResId;
            mRelativeTimeUsed = relativeTimeUsed;
        }

        public int getTypeStringNameResId() {
            return mTypeStringNameResId;
        }

        public boolean isRelativeTimeUsed() {
            return mRelativeTimeUsed;
        }
    }

    TrafficIncident(List<LatLng> points, Map<String, String> values) {
        super(GeoDataType.TRAFFIC_INCIDENT, points, values);
    }

    public Type getType() {
        // Unknown text throws IllegalArgumentException, and a missing value throws
        // NullPointerException.
        return Type.valueOf(getValue("type"));
    }

    public CharSequence getSeverityStr(Context context) {
        // The raw "severity" text is inserted into the format string, or null when the element
        // lacks it.
        return context.getString(R.string.geo_traffic_incident_severity, getValue("severity"));
    }

    /**
     * Start and end are returned as unparsed text, or null when absent.
     */
    public String getStartTime() {
        return getValue("start");
    }

    public String getEndTime() {
        return getValue("end");
    }
}
