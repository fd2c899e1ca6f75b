/*
 * Wraps one storm track's points and string values as a geo object of the tropical model track
 * type, and reads the report kind, storm name and storm number from those values. The colour
 * resource follows from the report kind: a forecast track gets the forecast colour, and every
 * other kind gets the model colour.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * The track of a tropical storm by one report, drawn in its report's colour.
 */
public class TropicalModelTrack extends GeoObject {

    /**
     * The kinds of track report.
     */
    public enum ReportType {
        FORECAST, MODEL
    }

    TropicalModelTrack(List<LatLng> points, Map<String, String> values) {
        super(GeoDataType.TROPICAL_MODEL_TRACK, points, values);
    }

    public ReportType getReportType() {
        // valueOf needs the exact constant name, such as "FORECAST". Any other report value, or a
        // missing one, throws instead of returning a default.
        return ReportType.valueOf(getValue("report"));
    }

    public int getColorResID() {
        return getReportType() == ReportType.FORECAST ? R.color.geo_tropical_track_forecast : R.color.geo_tropical_track_model;
    }

    public CharSequence getStormName() {
        return getValue("name");
    }

    public CharSequence getStormNumber() {
        return getValue("number");
    }
}
