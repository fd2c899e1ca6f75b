// Stand-in for the IMA SDK's AdEvent: the ad's life as the ads manager reports it.
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    /** The kinds of event the stand-in reports. */
    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, STARTED, COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    private final AdEventType mType;

    AdEvent(AdEventType type) {
        mType = type;
    }

    public AdEventType getType() {
        return mType;
    }

    /** Hears the ads manager's events. */
    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
