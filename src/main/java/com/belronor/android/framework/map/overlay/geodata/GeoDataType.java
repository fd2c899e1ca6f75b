package com.belronor.android.framework.map.overlay.geodata;

/**
 * The kinds of geo data the map shows on its overlays.
 */
public enum GeoDataType {
    TRAFFIC_INCIDENT
}
