package com.belronor.android.framework.map.settings.geodata;

import com.belronor.android.framework.map.overlay.geodata.model.Lightning;

/**
 * Says which lightning strikes of a feed an overlay keeps.
 */
public interface GeoOverlayFilter {

    /**
     * @return true to keep the strike
     */
    boolean filter(Lightning lightning);
}
