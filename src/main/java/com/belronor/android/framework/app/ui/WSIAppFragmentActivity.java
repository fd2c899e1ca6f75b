package com.belronor.android.framework.app.ui;

import android.support.v4.app.FragmentActivity;

import com.belronor.android.framework.app.WSIApp;

/**
 * Base of the activities that host the app's screens; each one's visible time is an analytics
 * session.
 */
public abstract class WSIAppFragmentActivity extends FragmentActivity {

    /**
     * The application object must be a WSIApp; any other application class fails here with a
     * ClassCastException.
     */
    public WSIApp getWSIApp() {
        return (WSIApp) getApplication();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The session starts after the base start and ends before the base stop, so it covers the
        // visible time only.
        getWSIApp().getAnalyticsProvider().onStartSession(this);
    }

    @Override
    protected void onStop() {
        getWSIApp().getAnalyticsProvider().onEndSession(this);
        super.onStop();
    }
}
