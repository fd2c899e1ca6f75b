package com.belronor.android.framework.app.analytics;

import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * The actions that analytics tracks. Public events, like the pages, go to every provider; the
 * others only to those that take all events.
 */
public enum AnalyticEvent implements IApplicationEvent {
    /**
     * Ids start at 100; IApplicationEvent wants them unique across all events, pages included.
     */
    AD_SERVED(100, false),
    AD_FAILED(101, false),
    AD_OPENED(102, false),
    VIDEO_OPENED(103, true),
    SHARE(104, false),
    OVERLAY_OPEN_CALLOUT(105, false);

    private final int mId;
    private final boolean mPublic;

    AnalyticEvent(int id, boolean isPublic) {
        mId = id;
        mPublic = isPublic;
    }

    @Override
    public String getEventName() {
        return name();
    }

    @Override
    public int getEventID() {
        return mId;
    }

    /**
     * Pages and the public actions are public.
     */
    public static boolean isPublicEvent(IApplicationEvent event) {
        // Pages are always public; events of any other type never are.
        return event instanceof DestinationEndPoint
                || (event instanceof AnalyticEvent && ((AnalyticEvent) event).mPublic);
    }

    /**
     * The label an event on a screen carries: the screen's event name.
     */
    public static String getAnalyticTag(DestinationEndPoint destinationEndPoint) {
        // Throws NullPointerException on a null destination.
        return destinationEndPoint.getEventName();
    }
}
