package com.belronor.android.framework.map;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

/**
 * Loads the data a geo callout shows beyond its items; called off the main thread.
 */
public interface WSIMapGeoCalloutContentDataLoader {

    /**
     * The caller catches only these two exceptions, and either one shows the callout with null
     * data.
     */
    Object loadData(WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> overlayItems)
            throws XmlParseException, ConnectionException;
}
