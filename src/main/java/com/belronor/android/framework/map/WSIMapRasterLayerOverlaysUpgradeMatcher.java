/*
 * Translates raster layer ids from an older naming to current names, so stored ids still resolve.
 * The lookup table is filled once in a static initializer, and the private constructor leaves the
 * single static method as the only entry point.
 */
package com.belronor.android.framework.map;

import java.util.HashMap;
import java.util.Map;

public class WSIMapRasterLayerOverlaysUpgradeMatcher {

    private static final Map<String, String> RASTER_LAYERS_UPGRADE_MAPPING = new HashMap<String, String>();
    
    // Maps old raster layer IDs to their current IDs.
    static {
        RASTER_LAYERS_UPGRADE_MAPPING.put("HDSatelliteNAmerica", "Satellite");
        RASTER_LAYERS_UPGRADE_MAPPING.put("HDSatelliteTropics", "SatelliteTropics");
        RASTER_LAYERS_UPGRADE_MAPPING.put("MLRadarAndSatellite", "RadarOverSatellite");
        RASTER_LAYERS_UPGRADE_MAPPING.put("RadarConus", "Radar");
        RASTER_LAYERS_UPGRADE_MAPPING.put("SnowCoverConus", "SnowCover");
        RASTER_LAYERS_UPGRADE_MAPPING.put("TemperatureConus", "Temperature");
    }
    
    private WSIMapRasterLayerOverlaysUpgradeMatcher() {
    }
    
    /**
     * For example, "RadarConus" returns "Radar". Ids not in the table, including current names
     * such as "Radar", come back unchanged, and so does null.
     */
    public static String fixRasterLayerIdIfNeeded(String layerID) {
        return RASTER_LAYERS_UPGRADE_MAPPING.containsKey(layerID) ? RASTER_LAYERS_UPGRADE_MAPPING.get(layerID) : layerID;
    }
}
