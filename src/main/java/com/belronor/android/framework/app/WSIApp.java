/*
 * Builds each of the app's managers once in onCreate and hands the same objects out through its
 * getters, so screens and services share one instance of each. Every field stays null until
 * onCreate has run. The settings manager is created first because the analytics and ad targeting
 * setup read their configs from it. The last step of onCreate sends the continue-schedule
 * broadcast to whichever receiver class getAppDataUpdatesSchedulerReceiverClass returns.
 */
package com.belronor.android.framework.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.belronor.android.framework.app.advertising.targeting.AdTargetingManager;
import com.belronor.android.framework.app.analytics.CompositeAnalyticsProvider;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.notification.PushNotificationManager;
import com.belronor.android.framework.app.notification.PushNotificationManagerImpl;
import com.belronor.android.framework.app.rss.GlobalRSSDataProvider;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.app.settings.analytics.WSIAppAnalyticsSettings;
import com.belronor.android.framework.app.settings.location.LocationSearchProvider;
import com.belronor.android.framework.app.utils.AppDataUpdatesSchedulerReceiver;
import com.belronor.android.framework.app.weather.WeatherDataProvider;
import com.belronor.android.framework.utils.WSIAppUtilConstants;
import com.belronor.android.weather.R;

/**
 * The application: creates and holds the managers that the screens and services ask it for.
 */
public class WSIApp extends Application {

    private WSIAppSettingsManager mSettingsManager;
    private StationConfig mStationConfig;
    private WSIAppInitializationGuardian mInitGuardian;
    private PushNotificationManager mPushNotificationManager;
    private IAnalyticsProvider mAnalyticsProvider;
    private AdTargetingManager mAdTargetingManager;
    private LocationSearchProvider mLocationSearchProvider;
    private WeatherDataProvider mWeatherDataProvider;
    private HeadlinesManager mHeadlinesManager;
    private GlobalRSSDataProvider mGlobalRSSDataProvider;

    @Override
    public void onCreate() {
        super.onCreate();
        mSettingsManager = new WSIAppSettingsManager(this);
        // The name comes from a string resource and the logo is kept as a drawable id; the
        // guardian's hasStations is true only when this name is non-empty.
        mStationConfig = new StationConfig(getString(R.string.station_name), R.drawable.station_logo);
        // The guardian keeps this same StationConfig object, so it and getStationConfig see one
        // config.
        mInitGuardian = new WSIAppInitializationGuardian(mStationConfig);
        mPushNotificationManager = new PushNotificationManagerImpl(this);
        // Each configured provider class is created by reflection; one that cannot be created is
        // logged and skipped, so analytics may end up with fewer providers than configured.
        mAnalyticsProvider = new CompositeAnalyticsProvider(
                mSettingsManager.getSettings(WSIAppAnalyticsSettings.class).getAnalyticsProviders(), this);
        // Targetings are created the same way from class names and API keys; any failure is logged
        // and that targeting is left out.
        mAdTargetingManager = new AdTargetingManager(
                mSettingsManager.getSettings(WSIAppAdvertisingSettings.class).getAdTargetings(), this);
        mLocationSearchProvider = new LocationSearchProvider(this);
        mWeatherDataProvider = new WeatherDataProvider(this);
        mHeadlinesManager = new HeadlinesManager(this);
        mGlobalRSSDataProvider = new GlobalRSSDataProvider(this);
        // Starts the scheduled data updates (not delivered while the scheduler is disabled offline).
        sendBroadcast(new Intent(this, getAppDataUpdatesSchedulerReceiverClass())
                .setAction(WSIAppUtilConstants.WSI_APP_ACTION_CONTINUE_SCHEDULE));
    }

    /**
     * The receiver that schedules the app's data updates; the connectivity receiver disables it
     * while offline.
     */
    public Class<? extends BroadcastReceiver> getAppDataUpdatesSchedulerReceiverClass() {
        // onCreate addresses its broadcast to whatever class this returns, so a subclass that
        // overrides it redirects the scheduling start.
        return AppDataUpdatesSchedulerReceiver.class;
    }

    public WSIAppSettingsManager getSettingsManager() {
        return mSettingsManager;
    }

    public IAnalyticsProvider getAnalyticsProvider() {
        return mAnalyticsProvider;
    }

    public AdTargetingManager getAdTargetingManager() {
        return mAdTargetingManager;
    }

    public PushNotificationManager getPushNotificationManager() {
        return mPushNotificationManager;
    }

    public WSIAppInitializationGuardian getInitGuardian() {
        return mInitGuardian;
    }

    public StationConfig getStationConfig() {
        return mStationConfig;
    }

    public LocationSearchProvider getLocationSearchProvider() {
        return mLocationSearchProvider;
    }

    public WeatherDataProvider getWeatherDataProvider() {
        return mWeatherDataProvider;
    }

    public HeadlinesManager getHeadlinesManager() {
        return mHeadlinesManager;
    }

    public GlobalRSSDataProvider getGlobalRSSDataProvider() {
        return mGlobalRSSDataProvider;
    }

    public String getAppName() {
        // Resolves the application's manifest label through its string resource id.
        return getString(getApplicationInfo().labelRes);
    }

    public String getAppPackage() {
        return getPackageName();
    }

    public String getAppVersion() {
        try {
            // Flags 0 ask for no extra package details; only versionName is read.
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Callers get null instead of an exception, so they must handle a missing version.
            return null;
        }
    }
}
