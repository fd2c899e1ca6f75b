package com.belronor.android.framework.app.analytics;

/**
 * Something in the app that analytics can track: a page or an action, with a unique id.
 */
public interface IApplicationEvent {
    /**
     * For a page, this also labels the ad events sent on that screen.
     */
    String getEventName();

    int getEventID();
}
