package com.belronor.android.framework.app;

/**
 * The station whose brand the app carries: its name and logo.
 */
public class StationConfig {
    public final String name;
    /**
     * A drawable resource id; WSIApp passes R.drawable.station_logo.
     */
    public final int logo;

    public StationConfig(String name, int logo) {
        this.name = name;
        this.logo = logo;
    }
}
