package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * How a polygon item is drawn.
 */
public class PolygonStyle {
    /**
     * An ARGB int; "#RRGGBB" gives alpha 0xFF.
     */
    public final int fillColor;

    PolygonStyle(int fillColor) {
        this.fillColor = fillColor;
    }
}
