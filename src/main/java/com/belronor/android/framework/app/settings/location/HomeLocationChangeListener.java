package com.belronor.android.framework.app.settings.location;

/**
 * Told when the home (alert) location changes; may be called off the UI thread.
 */
public interface HomeLocationChangeListener {
    /**
     * Post to the UI thread before touching views.
     */
    void onHomeLocationChanged();
}
