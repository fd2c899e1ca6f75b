/*
 * Holds shared intent action names, extra keys, resource ids and numeric limits that framework
 * components use to address each other. Most action and extra strings join the private
 * WSI_WIDGET_PREFIX to a suffix, but several spell out the same prefix text, so changing the
 * prefix does not reach those. The class has only static fields and no methods.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.weather.R;

import java.util.TimeZone;

/**
 * 
 * Represents constants required to be accessed by components belonging to the
 * framework
 * 
 */
public class WSIAppUtilConstants {
    /**
     * String prefixes; NO_DATA_ICON_ID below points at a drawable whose name starts with the same
     * wx_ text as WEATHER_ICON_PREFIX.
     */
    public static final String SB_IMAGE_PREFIX = "sb_";
    public static final String WEATHER_ICON_PREFIX = "wx_";
    /**
     * It is written out in full rather than built from WSI_WIDGET_PREFIX, though it starts with
     * the same text, and it ends in an underscore.
     */
    public static final String ACTION_CONFIGURE_WIDGET_PREFIX =
            "wsi.intent.action.framework.app.CONFIGURE_WIDGET_";

    /**
     * Drawable ids come from the R class of the com.belronor.android.weather package, not from
     * this package.
     */
    public static final int ADHOC_ICON_ID = R.drawable.wx_adhoc;
    public static final int NO_DATA_ICON_ID = R.drawable.wx_86;
    /**
     * This field is not final, so any code can reassign it and every later reader sees the new
     * value; the default is a single hyphen.
     */
    public static String NO_DATA = "-";

    public static final String XML_MIME_TYPE = "text/xml";
    public static final String IMAGE_MIME_TYPE = "image/*";
    public static final String VIDEO_MIME_TYPE = "video/*";

    public static final String APPLICATION_LAUNCH_FROM_WIDGET_EXTRA = 
            "application_launch_from_widget";

    /**
     * These extra keys spell out the WSI_WIDGET_PREFIX text plus extra., so they share its text
     * but do not depend on its definition.
     */
    public static final String EXTRA_WIDGET_EDIT = "wsi.intent.action.framework.app.extra.EDIT";
    public static final String EXTRA_IS_DEVICE_LOCKED = 
            "wsi.intent.action.framework.app.extra.IS_DEVICE_LOCKED";
    public static final String EXTRA_TEMP_UNIT = "wsi.intent.action.framework.app.extra.TEMP_UNIT";
    public static final String EXTRA_WEATHER_INFO = 
            "wsi.intent.action.framework.app.extra.WEATHER_INFO";

    /**
     * Joins with this private constant are compile-time constants, so Java copies their final text
     * into each class that reads them, and those classes must be recompiled after the prefix
     * changes.
     */
    private static final String WSI_WIDGET_PREFIX = "wsi.intent.action.framework.app.";
    public static final String WSI_APP_ACTION_UPDATE_WEATHER_FORECAST_DATA_FOR_CURRENT_LOCATION = 
            WSI_WIDGET_PREFIX + "UPDATE_WEATHER_FORECAST_DATA_FOR_CURRENT_LOCATION";
    public static final String WSI_APP_ACTION_UPDATE_WEATHER_FORECAST_DATA_FOR_HOME_LOCATION =
            WSI_WIDGET_PREFIX + "UPDATE_WEATHER_FORECAST_DATA_FOR_HOME_LOCATION";
    public static final String WSI_APP_ACTION_FORECAST_DATA_UPDATED = 
            WSI_WIDGET_PREFIX + "FORECAST_DATA_UPDATED";
    public static final String WSI_APP_ACTION_START_RSS_DATA_UPDATES = 
            WSI_WIDGET_PREFIX + "START_RSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_CONTINUE_SCHEDULE = 
            WSI_WIDGET_PREFIX + "CONTINUE_SCHEDULE";    
    public static final String WSI_APP_ACTION_STOP_RSS_DATA_UPDATES = 
            WSI_WIDGET_PREFIX + "STOP_RSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_UPDATE_RSS_DATA = 
            WSI_WIDGET_PREFIX + "UPDATE_RSS_DATA";
    public static final String WSI_APP_ACTION_RSS_DATA_UPDATED = 
            WSI_WIDGET_PREFIX + "RSS_DATA_UPDATED";

    /**
     * Zero serves as the marker for a missing time, so a real time value of 0 cannot be told apart
     * from it.
     */
    public static final long TIME_IS_UNDEFINED = 0;

    public static final String WSI_APP_ACTION_ON_WIDGET_ENABLED = 
            WSI_WIDGET_PREFIX + "WIDGET_ENABLED";
    public static final String WSI_APP_ACTION_ON_WIDGET_DISABLED = 
            WSI_WIDGET_PREFIX + "WIDGET_DISABLED";

    /**
     * Unlike the numeric limits around it, this field is not final, so any code can change its
     * value of 2 at run time.
     */
    public static long PUSH_REGISTER_TOLERANCE_DAYS = 2;

    public static final String ACTION_LAUNCH_INIT_SCREEN = 
            WSI_WIDGET_PREFIX + "LAUNCH_INIT_SCREEN";
    public static final String ACTION_LAUNCH_INIT_SCREEN_FOR_RESULT = 
            WSI_WIDGET_PREFIX + "LAUNCH_INIT_SCREEN_FOR_RESULT";
    public static final String ACTION_STATION_CONFIGURED = 
            WSI_WIDGET_PREFIX + "STATION_CONFIGURED";
    public static final String ACTION_STATION_NOT_CONFIGURED = 
            WSI_WIDGET_PREFIX + "STATION_NOT_CONFIGURED";
    public static final String EXTRA_REASON = WSI_WIDGET_PREFIX + "extra.REASON";
    /**
     * Four distinct, consecutive codes from 9 to 12, so each reason can be matched exactly by
     * value.
     */
    public static final int EXTRA_REASON_SB_OR_WIDGET_DISABLED = 9;
    public static final int EXTRA_REASON_DISCONNECTED = 10;
    public static final int EXTRA_REASON_STATION_NOT_CONFIGURED = 11;
    public static final int EXTRA_REASON_UNKNOWN = 12;

    public static final int OVERRIDE_CONFIG_GET_FAILED_ATTEMPTS = 3;

    /**
     * The action text ends in CONFIG_CHANGED without EXTERNAL_COMPONENT, and the location extra is
     * the prefix plus LOCATION, without the extra. segment that other keys carry.
     */
    public static final String WSI_APP_ACTION_EXTERNAL_COMPONENT_CONFIG_CHANGED =
            WSI_WIDGET_PREFIX + "CONFIG_CHANGED";
    public static final String WSI_APP_EXTRA_LOCATION = WSI_WIDGET_PREFIX + "LOCATION";
    /**
     * 2 * 60 * 1000L evaluates to 120000, two minutes when read as milliseconds; the L suffix
     * makes the product a long.
     */
    public static final long LOCATION_UPDATE_TIMEOUT = 2 * 60 * 1000L;

    /**
     * These three, the GPS actions below and the two tap-acknowledge actions spell out the prefix
     * text instead of using WSI_WIDGET_PREFIX.
     */
    public static final String ACTION_LOCATION_DETERMINATION = "wsi.intent.action.framework.app.LOCATION_DETERMINATION";
    public static final String ACTION_LOCATION_DETERMINATION_TIMEOUT = "wsi.intent.action.framework.app.LOCATION_DETERMINATION_TIMEOUT";
    public static final String WSI_ACTION_CANCEL_UPDATES = "wsi.intent.action.framework.app.CANCEL_UPDATES";

    public static final String ACTION_GPS_FEATURE_ACTIVATED = "wsi.intent.action.framework.app.GPS_FEATURE_ACTIVATED";
    public static final String ACTION_GPS_FEATURE_DEACTIVATED = "wsi.intent.action.framework.app.GPS_FEATURE_DEACTIVATED";
    public static final String ACTION_GPS_UPDATED = "wsi.intent.action.framework.app.GPS_UPDATED";
    /**
     * 28 * 60 * 1000L evaluates to 1680000, which is 28 minutes when read as milliseconds.
     */
    public static final long TIME_TO_CACHE_GPS_LOCATION = 28 * 60 * 1000L;
    public static final long GPS_LOCATION_DISPLACEMENT = 100;
    /**
     * The long literal 1L is widened to the double 1.0.
     */
    public static final double GPS_LOCATION_TOLERANCE_KM = 1L;

    public static final String WSI_APP_ACTION_PERFORM_HEADLINES_UPDATE = 
            WSI_WIDGET_PREFIX + "PERFORM_HEADLINES_UPDATE";
    public static final String ALERT_VISIBLE_KEY = WSI_WIDGET_PREFIX + "extra.ALERT_VISIBLE";
    public static final String HEADLINE_ID_KEY = WSI_WIDGET_PREFIX + "extra.PUSH_HEADLINE_ID";

    public static final String WSI_APP_ACTION_PERFORM_AD_HOC_UPDATE = 
            WSI_WIDGET_PREFIX + "PERFORM_AD_HOC_UPDATE";
    /**
     * The three STATUS_BAR constants hold strings that say UPDATE_EXTERNAL_COMPONENT_WITH_..., not
     * STATUS_BAR, and the adhoc one adds _PUSH_NOTIFICATION, so matching must use the string
     * value, not the constant name.
     */
    public static final String WSI_APP_ACTION_UPDATE_STATUS_BAR_WITH_ADHOC = 
            WSI_WIDGET_PREFIX + "UPDATE_EXTERNAL_COMPONENT_WITH_ADHOC_PUSH_NOTIFICATION";
    public static final String WSI_APP_ACTION_UPDATE_STATUS_BAR_WITH_HEADLINES = 
            WSI_WIDGET_PREFIX + "UPDATE_EXTERNAL_COMPONENT_WITH_HEADLINES";
    public static final String WSI_APP_ACTION_UPDATE_STATUS_BAR_WITH_WEATHER_DATA = 
            WSI_WIDGET_PREFIX + "UPDATE_EXTERNAL_COMPONENT_WITH_WEATHER_DATA";

    public static final String WSI_APP_ACTION_UPDATE_GPS_LOCATION = 
            WSI_WIDGET_PREFIX + "UPDATE_GPS_LOCATION";
    /**
     * Its string says MOBILE_LOCATION_CHANGED, while the constant name says GPS.
     */
    public static final String WSI_APP_ACTION_GPS_LOCATION_CHANGED = 
            WSI_WIDGET_PREFIX + "MOBILE_LOCATION_CHANGED";
    /**
     * This string is also the start of the three status-bar action strings above, so a prefix
     * match on it would catch those too.
     */
    public static final String WSI_APP_ACTION_UPDATE_EXTERNAL_COMPONENT = 
            WSI_WIDGET_PREFIX + "UPDATE_EXTERNAL_COMPONENT";
    public static final String WSI_APP_ACTION_ON_USER_STARTS_APPLICATION = 
            WSI_WIDGET_PREFIX + "USER_STARTS_APPLICATION";
    public static final String WSI_APP_ACTION_ON_USER_STOPS_APPLICATION = 
            WSI_WIDGET_PREFIX + "USER_STOPS_APPLICATION";

    public static final String WSI_APP_ACTION_MRSS_DATA_UPDATED = 
            WSI_WIDGET_PREFIX + "MRSS_DATA_UPDATED";
    public static final String WSI_APP_ACTION_START_MRSS_DATA_UPDATES = 
            WSI_WIDGET_PREFIX + "START_MRSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_STOP_MRSS_DATA_UPDATES = 
            WSI_WIDGET_PREFIX + "STOP_MRSS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_UPDATE_MRSS_DATA = 
            WSI_WIDGET_PREFIX + "UPDATE_MRSS_DATA";

    public static final String WSI_APP_ACTION_HS_DATA_UPDATED = 
            WSI_WIDGET_PREFIX + "HS_DATA_UPDATED";
    public static final String WSI_APP_ACTION_START_HS_DATA_UPDATES = 
            WSI_WIDGET_PREFIX + "START_HS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_STOP_HS_DATA_UPDATES = 
            WSI_WIDGET_PREFIX + "STOP_HS_DATA_UPDATES";
    public static final String WSI_APP_ACTION_UPDATE_HS_DATA = 
            WSI_WIDGET_PREFIX + "UPDATE_HS_DATA";

    public static final String WSI_APP_ACTION_CURRENT_LOCATION_CHANGED = 
            WSI_WIDGET_PREFIX + "CURRENT_LOCATION_CHANGED";

    public static final String WSI_APP_ACTION_MOBILE_LOCATION_UPDATE_FAILED = 
            WSI_WIDGET_PREFIX + "MOBILE_LOCATION_UPDATE_FAILED";

    public static final String WSI_APP_ACTION_DEVICE_LOCK_STATE = 
            WSI_WIDGET_PREFIX + "DEVICE_LOCK_STATE";
    public static final String WSI_APP_ACTION_ON_ALL_EXTERNAL_COMPONENTS_DISABLED = 
            WSI_WIDGET_PREFIX + "ALL_EXTERNAL_COMPONENTS_DISABLED";
    public static final String WSI_APP_ACTION_ON_STATUS_BAR_NOTIFICATIONS_DISABLED = 
            WSI_WIDGET_PREFIX + "STATUS_BAR_NOTIFICATIONS_DISABLED";
    public static final String WSI_APP_ACTION_ON_STATUS_BAR_NOTIFICATIONS_ENABLED = 
            WSI_WIDGET_PREFIX + "STATUS_BAR_NOTIFICATIONS_ENABLED";
    public static final String WSI_APP_ACTION_ON_EXTERNAL_COMPONENT_ENABLED = 
            WSI_WIDGET_PREFIX + "EXTERNAL_COMPONENT_ENABLED";
    
    public static final String WSI_APP_ACTION_ACKNOWLEDGE_ADHOC_EVENT_BY_DISMISS = 
            WSI_WIDGET_PREFIX + "ACKNOWLEDGE_ADHOC_EVENT_BY_DISMISS";
    public static final String WSI_APP_ACTION_ACKNOWLEDGE_HEADLINE_NOTIFICATION_BY_DISMISS = 
            WSI_WIDGET_PREFIX + "ACKNOWLEDGE_HEADLINE_NOTIFICATION_BY_DISMISS";

    public static final String WSI_APP_ACTION_REFRESH_STATUS_BAR_NOTIFICATION = 
            WSI_WIDGET_PREFIX + "REFRESH_STATUS_BAR_NOTIFICATION";

    public static final String ACTION_NOTIFICATION_ACKNOWLEDGE_ADHOC_EVENT_BY_TAP = 
            "wsi.intent.action.framework.app.ACKNOWLEDGE_ADHOC_EVENT_BY_TAP";
    public static final String ACTION_NOTIFICATION_ACKNOWLEDGE_HEADLINE_ALERT_BY_TAP = 
            "wsi.intent.action.framework.app.ACKNOWLEDGE_HEADLINE_ALERT_BY_TAP";
    public static final String EXTRA_RETURN_RESULT = "wsi.intent.action.framework.app.extra.RETURN_RESULT";
    public static final String EXTRA_HOME_LOCATION = "wsi.intent.action.framework.app.extra.HOME_LOCATION";
    public static final String EXTRA_INTENT_OBJECT = WSI_WIDGET_PREFIX + "extra.INTENT_OBJECT";

    /**
     * Unlike the other location limits, this one is a float of 1000, and the code states no unit
     * for it.
     */
    public static final float MIN_LOCATION_UPDATES_DISTANCE = 1000f;

    /**
     * These parameter keys carry no WSI_WIDGET_PREFIX.
     */
    public static final String PARAM_HEADLINE_ITEM_GEO_OVERLAYS = "headline_item_geo_overlays";
    public static final String PARAM_HEADLINE_ITEM_RASTER_OVERLAYS = "headline_item_raster_overlays";

    /**
     * Refers to the same TimeZone object as WSIAppConstants.GMT, not a copy, so both names reach
     * one instance.
     */
    public static final TimeZone GMT = WSIAppConstants.GMT;
}
