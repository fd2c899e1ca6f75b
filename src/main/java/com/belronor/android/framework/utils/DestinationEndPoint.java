/*
 * Lists the navigable screens, each with a numeric id and three layout flags for the root view.
 * The id serves as both the screen id and the analytics event id, and the constant's name serves
 * as the event name. Because of this, renaming a constant or changing an id changes what analytics
 * records. The header colours come from the skin settings passed in.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.analytics.IApplicationEvent;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

/**
 * The screens the app can navigate to. Each says whether it carries the ad strip, the control bar
 * and the navigation control of the root view, which picks the container it is shown in. Opening
 * one is an analytics page event.
 */
public enum DestinationEndPoint implements IApplicationEvent {
    /**
     * Ids are grouped in tens but are not contiguous. Nothing here looks a screen up by id, so
     * gaps are harmless, but two constants sharing an id would give them the same event id.
     */
    INVALID(0, false, false, false),
    PRIVACY_POLICY(1, false, false, false),
    WELCOME_PAGE(2, false, false, false),
    FUE_LOCATIONS(3, false, false, false),
    FUE_LOCATION_SEARCH(4, false, false, false),
    FUE_LOCATION_PINPOINT(5, false, false, false),
    FUE_WEATHER_NOTIFICATION(6, false, false, false),
    /**
     * Only this group of main screens sets all three flags: ads, control bar and navigation
     * control.
     */
    HOME(10, true, true, true),
    MAP(11, true, true, true),
    HOURLY(12, true, true, true),
    DAILY(13, true, true, true),
    TRAFFIC(14, true, true, true),
    WEB_PAGE(15, true, true, true),
    UGC(16, true, true, true),
    /**
     * Keeps the ad strip and control bar but drops the navigation control.
     */
    HEADLINE_MAP(20, true, true, false),
    /**
     * From here on, screens show the control bar alone, without ads or navigation control, up to
     * the last two.
     */
    VIDEO_PLAYER(21, false, true, false),
    VIDEO_HEADLINE(22, false, true, false),
    MULTI_GRAPHIC_HEADLINE(23, false, true, false),
    RSS_DETAILS(24, false, true, false),
    LOCATIONS(30, false, true, false),
    LOCATION_SEARCH(31, false, true, false),
    LOCATION_NICKNAME(32, false, true, false),
    ALERT_LOCATION(33, false, true, false),
    SETTINGS_OTHER(40, false, true, false),
    SETTINGS_MAP_LAYERS(41, false, true, false),
    TEMPERATURE_UNITS_SETTINGS(42, false, true, false),
    SPEED_UNITS_SETTINGS(43, false, true, false),
    STARTUP_PANEL(44, false, true, false),
    HELP(50, false, true, false),
    /**
     * Like the first-run screens, these carry no ad strip, control bar or navigation control.
     */
    FEEDBACK(51, false, false, false),
    CONSOLE(52, false, false, false);

    private final int mId;
    private final boolean mAdvertisingRequired;
    private final boolean mControlBarRequired;
    private final boolean mNavigationControlRequired;

    DestinationEndPoint(int id, boolean advertisingRequired, boolean controlBarRequired,
                        boolean navigationControlRequired) {
        mId = id;
        mAdvertisingRequired = advertisingRequired;
        mControlBarRequired = controlBarRequired;
        mNavigationControlRequired = navigationControlRequired;
    }

    public int getID() {
        return mId;
    }

    @Override
    public int getEventID() {
        return mId;
    }

    @Override
    public String getEventName() {
        // Uses the enum constant's name, for example "SETTINGS_MAP_LAYERS".
        return name();
    }

    public boolean isAdvertisingRequired() {
        return mAdvertisingRequired;
    }

    public boolean isControlBarRequired() {
        return mControlBarRequired;
    }

    public boolean isNavigationControlRequired() {
        return mNavigationControlRequired;
    }

    /**
     * The colours of the screen's header bar.
     */
    public SkinColors getHeaderSkinSettings(WeatherAppSkinSettings skinSettings) {
        // Ignores the screen and returns the same header skin for every constant.
        return skinSettings.getHeaderSkin();
    }
}
