/*
 * Builds the settings objects for the app's three modes. The mode ids go to the superclass
 * constructor. getRequiredSettings picks which settings interfaces a mode needs: the full list for
 * the map mode, and only skin, raster layers and geo overlays for the other modes. createSettings
 * turns each requested interface into its implementation, giving it the holder and preferences it
 * receives. Interfaces not matched here go to the superclass factory.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.analytics.WSIAppAnalyticsSettings;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.WSIMapSettingsManagerImpl;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.geodata.WSIMapGeoDataOverlaySettings;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.map.settings.rasterlayer.WSIMapRasterLayerOverlaySettings;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettingsImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The app's settings in its three modes: the map (default), traffic and headlines. The app-wide
 * settings live in the default mode; each mode has its own skin, raster layers and geo overlays.
 */
public class WSIAppSettingsManager extends WSIMapSettingsManagerImpl {

    /**
     * Fourteen interfaces. The map-framework ones (raster layer, geo data, measurement units,
     * services) have no branch in createSettings and are built by the superclass.
     */
    private static final List<Class<? extends WSIMapSettings>> DEFAULT_MODE_SETTINGS =
            Arrays.<Class<? extends WSIMapSettings>>asList(
                    WSIAppAuthenticationSettings.class,
                    WeatherAppSkinSettings.class,
                    WSIAppUiSettings.class,
                    WSIAppConsoleSettings.class,
                    WSIAppAdvertisingSettings.class,
                    WSIAppSocialNetworkSettings.class,
                    WSIMapRasterLayerOverlaySettings.class,
                    WSIMapGeoDataOverlaySettings.class,
                    WSIMapMeasurementUnitsSettings.class,
                    WSIMapServicesSettings.class,
                    WSIAppAnalyticsSettings.class,
                    WSIAppLocationsSettings.class,
                    WSIAppNotificationSettings.class,
                    WSIAppWeatherSettings.class);
    /**
     * The per-mode subset: traffic and headlines each get their own skin, raster layer and geo
     * data settings.
     */
    private static final List<Class<? extends WSIMapSettings>> MODE_SETTINGS =
            Arrays.<Class<? extends WSIMapSettings>>asList(
                    WeatherAppSkinSettings.class,
                    WSIMapRasterLayerOverlaySettings.class,
                    WSIMapGeoDataOverlaySettings.class);

    public WSIAppSettingsManager(WSIApp app) {
        super(app, WSIAppSettingsMode.MODE_MAP, WSIAppSettingsMode.MODE_TRAFFIC, WSIAppSettingsMode.MODE_HEADLINES);
    }

    @Override
    protected List<Class<? extends WSIMapSettings>> getRequiredSettings(int modeId) {
        // Any mode id other than MODE_MAP, such as traffic or headlines, gets the short list.
        return modeId == WSIAppSettingsMode.MODE_MAP ? DEFAULT_MODE_SETTINGS : MODE_SETTINGS;
    }

    @Override
    protected WSIMapSettings createSettings(Class<? extends WSIMapSettings> settingsClass,
            WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        // The cast requires mContext to be a WSIApp, because every app implementation here takes
        // one.
        WSIApp app = (WSIApp) mContext;
        // The comparison is by class identity, so only the exact interface class matches; a
        // subinterface would fall through to the superclass.
        if (settingsClass == WSIAppAuthenticationSettings.class) {
            return new WSIAppAuthenticationSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WeatherAppSkinSettings.class) {
            return new WeatherAppSkinSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppUiSettings.class) {
            return new WSIAppUiSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppConsoleSettings.class) {
            // Console needs only one flag, so it uses the generic flag implementation, reading the
            // "enabled" attribute of a "Console" element.
            return new WSIAppFlagSettingsImpl(app, settingsHolder, prefs, "Console", "enabled");
        } else if (settingsClass == WSIAppSocialNetworkSettings.class) {
            return new WSIAppSocialNetworkSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppAdvertisingSettings.class) {
            return new WSIAppAdvertisingSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppAnalyticsSettings.class) {
            return new WSIAppAnalyticsSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppNotificationSettings.class) {
            return new WSIAppNotificationSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppWeatherSettings.class) {
            return new WSIAppWeatherSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppLocationsSettings.class) {
            return new WSIAppLocationsSettingsImpl(app, settingsHolder, prefs);
        }
        // Reached by the raster layer, geo data, measurement units and services interfaces, and by
        // any other class not matched above.
        return super.createSettings(settingsClass, settingsHolder, prefs);
    }
}
