package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.map.WSIMapSettingsManagerImpl;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettingsImpl;

import java.util.Arrays;
import java.util.List;

/**
 * The app's settings in its three modes: the map (default), traffic and headlines. The app-wide
 * settings live in the default mode; each mode has its own skin.
 */
public class WSIAppSettingsManager extends WSIMapSettingsManagerImpl {

    private static final List<Class<? extends WSIMapSettings>> DEFAULT_MODE_SETTINGS =
            Arrays.<Class<? extends WSIMapSettings>>asList(
                    WSIAppAuthenticationSettings.class,
                    WeatherAppSkinSettings.class,
                    WSIAppUiSettings.class,
                    WSIAppConsoleSettings.class,
                    WSIAppAdvertisingSettings.class,
                    WSIAppLocationsSettings.class);
    private static final List<Class<? extends WSIMapSettings>> MODE_SETTINGS =
            Arrays.<Class<? extends WSIMapSettings>>asList(
                    WeatherAppSkinSettings.class);

    public WSIAppSettingsManager(WSIApp app) {
        super(app, WSIAppSettingsMode.MODE_MAP, WSIAppSettingsMode.MODE_TRAFFIC, WSIAppSettingsMode.MODE_HEADLINES);
    }

    @Override
    protected List<Class<? extends WSIMapSettings>> getRequiredSettings(int modeId) {
        return modeId == WSIAppSettingsMode.MODE_MAP ? DEFAULT_MODE_SETTINGS : MODE_SETTINGS;
    }

    @Override
    protected WSIMapSettings createSettings(Class<? extends WSIMapSettings> settingsClass,
            WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        WSIApp app = (WSIApp) mContext;
        if (settingsClass == WSIAppAuthenticationSettings.class) {
            return new WSIAppAuthenticationSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WeatherAppSkinSettings.class) {
            return new WeatherAppSkinSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppUiSettings.class) {
            return new WSIAppUiSettingsImpl(app, settingsHolder, prefs);
        } else if (settingsClass == WSIAppConsoleSettings.class) {
            return new WSIAppFlagSettingsImpl(app, settingsHolder, prefs, "Console", "enabled");
        } else if (settingsClass == WSIAppAdvertisingSettings.class) {
            return new WSIAppFlagSettingsImpl(app, settingsHolder, prefs, "Advertising", "display");
        } else if (settingsClass == WSIAppLocationsSettings.class) {
            return new WSIAppLocationsSettingsImpl(app, settingsHolder, prefs);
        }
        throw new IllegalArgumentException("No settings of type " + settingsClass.getName());
    }
}
