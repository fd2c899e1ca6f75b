/*
 * Collects a strike's latitude and longitude, then builds a Lightning there.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

/**
 * Builds lightning strikes.
 */
public class LightningBuilder extends GeoObjectBuilder {

    LightningBuilder() {
    }

    public Lightning build() {
        return new Lightning(getPosition());
    }
}
