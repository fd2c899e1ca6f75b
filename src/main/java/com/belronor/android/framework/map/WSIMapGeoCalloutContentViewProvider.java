package com.belronor.android.framework.map;

import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.WSIMapGeoCalloutContentView;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

/**
 * Builds the content of a geo callout for the items tapped.
 */
public interface WSIMapGeoCalloutContentViewProvider {

    /**
     * @param data what the type's loader loaded, or null
     * @return the content, or null when there is nothing to show
     */
    WSIMapGeoCalloutContentView getGeoCalloutContentView(Context context, WSIMapSettingsHolder settingsManager,
            List<GeoOverlayItem> items, Object data, Bundle savedInstanceState, WSIMapController mapController);

    /**
     * Whether the map frames the content in a callout box.
     */
    boolean isViewHolderRequired();

    /**
     * Whether a tap elsewhere on the map closes the callout.
     */
    boolean isCalloutCancelable();
}
