package com.belronor.android.framework.map;

/**
 * The geo overlays of a settings mode. The overlays themselves come with the map screens; until
 * then no mode holds this type.
 */
class WSIMapGeoDataOverlaySettingsImpl {

    void initGeoOverlays(int mapDataType) {
    }
}
