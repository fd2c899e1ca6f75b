package com.belronor.android.framework.app;

/**
 * Knows whether the app has what it starts with, such as a station to carry.
 */
public class WSIAppInitializationGuardian {
    private final StationConfig mStationConfig;

    public WSIAppInitializationGuardian(StationConfig stationConfig) {
        mStationConfig = stationConfig;
    }

    public boolean hasStations() {
        // A null config, a null name and an empty name all count as no station.
        return mStationConfig != null && mStationConfig.name != null && mStationConfig.name.length() > 0;
    }
}
