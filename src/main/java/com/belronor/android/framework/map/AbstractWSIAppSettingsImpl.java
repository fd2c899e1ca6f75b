package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

/**
 * Base of a settings object that is filled from the app config and keeps the user's choices in
 * its mode's shared preferences.
 */
public abstract class AbstractWSIAppSettingsImpl implements WSIMapSettings {

    /**
     * getClass() is the runtime class, so the tag names the subclass.
     */
    protected final String mTag = getClass().getSimpleName();
    protected final Context mContext;
    protected final SharedPreferences mPrefs;

    protected AbstractWSIAppSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        // The app is kept as the context, so the settings never hold an activity.
        mContext = app;
        mPrefs = prefs;
    }

    /**
     * Returns the parser that fills this object from the app config.
     */
    public abstract WSIAppSettingsParser createParser();
}
