package com.belronor.android.framework.app.ui;

import android.support.v4.app.FragmentActivity;

import com.belronor.android.framework.app.WSIApp;

/**
 * Base of the activities that host the app's screens.
 */
public abstract class WSIAppFragmentActivity extends FragmentActivity {

    public WSIApp getWSIApp() {
        return (WSIApp) getApplication();
    }
}
