package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;
import java.util.Map;

/**
 * A buoy's latest readings, as the feed gives them: text, "*" where a reading is missing;
 * temperatures in degrees Celsius, speeds in m/s, visibility in km, wave height in metres and
 * pressure in millibars.
 */
public class Buoy extends GeoObject {

    /**
     * Built only by GeoDataItemsFactory. Every attribute of the feed element becomes a value,
     * including lat and lon or points.
     */
    Buoy(List<LatLng> points, Map<String, String> values) {
        super(GeoDataType.BUOY, points, values);
    }

    /**
     * Each getter returns the attribute of the same name unparsed, or null when the element lacks
     * it. A "*" passes through unchanged.
     */
    public String getName() {
        return getValue("name");
    }

    public String getDate() {
        return getValue("date");
    }

    public String getTime() {
        return getValue("time");
    }

    public String getTemp() {
        return getValue("temp");
    }

    public String getFeelsLike() {
        return getValue("feelsLike");
    }

    public String getDewpt() {
        return getValue("dewpt");
    }

    public String getHumidity() {
        return getValue("humidity");
    }

    public String getWaterTemp() {
        return getValue("waterTemp");
    }

    public String getVisibility() {
        return getValue("visibility");
    }

    public String getWindSpeed() {
        return getValue("windSpeed");
    }

    public String getGustSpeed() {
        return getValue("gustSpeed");
    }

    public String getWaveHt() {
        return getValue("waveHt");
    }

    public String getWavePd() {
        return getValue("wavePd");
    }

    public String getPressure() {
        return getValue("pressure");
    }
}
