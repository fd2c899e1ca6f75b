package com.belronor.android.framework.app;

import android.app.Application;

import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

/**
 * The application: creates and holds the managers that the screens and services ask it for.
 */
public class WSIApp extends Application {

    private WSIAppSettingsManager mSettingsManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mSettingsManager = new WSIAppSettingsManager(this);
    }

    public WSIAppSettingsManager getSettingsManager() {
        return mSettingsManager;
    }
}
