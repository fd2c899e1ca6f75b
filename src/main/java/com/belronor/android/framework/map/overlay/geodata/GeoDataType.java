package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.map.WSIMapGeoCalloutContentDataLoader;
import com.belronor.android.framework.map.WSIMapGeoCalloutContentViewProvider;

/**
 * The kinds of geo data the map shows on its overlays, each with the provider that builds its
 * callout (none for lightning) and the loader, if any, of the callout's data.
 */
public enum GeoDataType {
    /**
     * No provider, so hasCallout is false for strikes.
     */
    LIGHTNING(null, null),
    /**
     * Each constant holds one provider and loader instance, shared by every use of that kind.
     */
    EWSD_STORM_CELL(new EWSDWSIMapGeoCalloutContentPagerViewProviderImpl(), new EWSDStormCellDetailsDataXmlLoaderImpl()),
    /**
     * A null loader means the callout shows only what the item already holds.
     */
    BUOY(new BuoyWSIMapGeoCalloutContentListViewProviderImpl(), null),
    COASTAL(new CoastalWSIMapGeoCalloutContentSingleItemViewProviderImpl(), new CoastalWSIMapGeoCalloutContentDataXmlLoaderImpl()),
    TRAFFIC_INCIDENT(new TrafficIncidentWSIMapGeoCalloutContentPagetViewProviderImpl(), null),
    WATCH_WARNING(new WatchWarningWSIMapGeoCalloutContentListViewProviderImpl(), null),
    PRESSURE_CENTER(new WeatherFrontWSIMapGeoCalloutContentListViewProviderImpl(), null),
    TROPICAL_MODEL_TRACK(new TropicalModelWSIMapGeoCalloutContentListViewProviderImpl(), null);

    private final WSIMapGeoCalloutContentViewProvider mProvider;
    private final WSIMapGeoCalloutContentDataLoader mLoader;

    GeoDataType(WSIMapGeoCalloutContentViewProvider provider, WSIMapGeoCalloutContentDataLoader loader) {
        mProvider = provider;
        mLoader = loader;
    }

    /**
     * The callout's provider; traffic incidents are paged when the delegate may show them full
     * size, and listed when the map shows them itself.
     */
    public WSIMapGeoCalloutContentViewProvider getCalloutContentViewProvider(boolean delegated) {
        // Non-delegated traffic incidents get a new list provider on each call; every other case
        // returns the shared instance.
        return this == TRAFFIC_INCIDENT && !delegated ? new TrafficIncidentWSIMapGeoCalloutContentListViewProviderImpl() : mProvider;
    }

    /**
     * The loader of the callout's data, or null when the items hold all it shows.
     */
    public WSIMapGeoCalloutContentDataLoader getCalloutContentDataLoader() {
        return mLoader;
    }

    /**
     * Whether items of this kind can be tapped for a callout.
     */
    public boolean hasCallout() {
        // False only for LIGHTNING, the one constant built with a null provider.
        return mProvider != null;
    }
}
