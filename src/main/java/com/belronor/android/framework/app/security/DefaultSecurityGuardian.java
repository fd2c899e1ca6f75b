/*
 * Starts sign-in and registration requests as background tasks, and stores a user name and
 * password in the app's private "wsi_security" preferences. Each public request builds a new task
 * from the callback, this guardian and the credentials, then executes it with the authentication
 * settings read at call time. The package-private getContext and persistUsernameAndPassword let
 * code in this package reach the app and the preferences.
 */
package com.belronor.android.framework.app.security;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;

/**
 * Signs the user in and registers users at the servers the authentication settings name, and
 * keeps the credentials of the last successful sign-in.
 */
public class DefaultSecurityGuardian {
    private static final String PREFS_NAME = "wsi_security";
    private static final String PREF_USER_NAME = "user_name";
    private static final String PREF_PASSWORD = "password";

    private final WSIApp mWsiApp;
    private final SharedPreferences mPrefs;

    public DefaultSecurityGuardian(WSIApp wsiApp) {
        mWsiApp = wsiApp;
        // MODE_PRIVATE keeps this preferences file to this app; the same file is returned on every
        // call with this name.
        mPrefs = wsiApp.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void authenticateUser(String userName, String password, SecurityServerRequestCallback callback) {
        // A new task is made per call because an AsyncTask instance can be executed only once; the
        // settings are fetched now, so a settings change applies to the next request.
        new DefaultUserAuthenticationServerRequestTask(callback, this, userName, password).execute(getSettings());
    }

    public void registerUser(String userName, String password, SecurityServerRequestCallback callback) {
        new DefaultUserRegistrationServerRequestTask(callback, this, userName, password).execute(getSettings());
    }

    /**
     * The app object is itself the Context.
     */
    Context getContext() {
        return mWsiApp;
    }

    void persistUsernameAndPassword(String userName, String password) {
        // Both keys go in one edit so they are stored together; commit writes synchronously on the
        // calling thread, unlike apply.
        mPrefs.edit().putString(PREF_USER_NAME, userName).putString(PREF_PASSWORD, password).commit();
    }

    private WSIAppAuthenticationSettings getSettings() {
        return mWsiApp.getSettingsManager().getSettings(WSIAppAuthenticationSettings.class);
    }
}
