package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * The region lightning data covers: a centre and a radius in miles
 * ({@code <Weather><LightningClipRegion latitude="" longitude="" radiusMiles=""/></Weather>}).
 */
public interface WSIAppWeatherSettings extends WSIMapSettings {
    /**
     * In miles, as given by radiusMiles. It is not converted.
     */
    double getLightningClipRegionRadius();

    double getLightningClipRegionCenterLatitude();

    double getLightningClipRegionCenterLongitude();
}
