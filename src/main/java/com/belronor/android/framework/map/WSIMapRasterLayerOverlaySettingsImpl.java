package com.belronor.android.framework.map;

/**
 * The raster layers of a settings mode. The layers themselves come with the map screens; until
 * then no mode holds this type.
 */
class WSIMapRasterLayerOverlaySettingsImpl {

    void initRasterLayers(int mapDataType) {
    }
}
