package com.belronor.android.framework.app.weather;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The precipitation expected at a location, as events with a type, a start and an end.
 */
public class PrecipitationForecast {
    /**
     * Events are kept in the order they were added, duplicates included, and results keep that
     * order.
     */
    private final List<PrecipitationEvent> mEvents = new ArrayList<PrecipitationEvent>();

    public void addEvent(PrecipitationEvent event) {
        mEvents.add(event);
    }

    /**
     * The events under way during the hour that starts at the date.
     */
    public PrecipitationEvent[] getEventsFor(Date hour) {
        long start = hour.getTime();
        // One hour is 3,600,000 ms.
        long end = start + 60 * 60 * 1000L;
        List<PrecipitationEvent> events = new ArrayList<PrecipitationEvent>();
        for (PrecipitationEvent event : mEvents) {
            // An overlap with the half-open hour counts. For the hour 12:00–13:00, an event from
            // 11:00 to 12:00 is left out, and one from 12:59 to 14:00 is included.
            if (event.getStartUtc().getTime() < end && event.getEndUtc().getTime() > start) {
                events.add(event);
            }
        }
        // The result is an empty array when nothing overlaps, never null.
        return events.toArray(new PrecipitationEvent[events.size()]);
    }

    /**
     * Precipitation of one type from a start to an end.
     */
    public static class PrecipitationEvent {
        private final String mType;
        private final Date mStartUtc;
        private final Date mEndUtc;

        public PrecipitationEvent(String type, Date startUtc, Date endUtc) {
            mType = type;
            mStartUtc = startUtc;
            mEndUtc = endUtc;
        }

        public String getType() {
            return mType;
        }

        public Date getStartUtc() {
            return mStartUtc;
        }

        public Date getEndUtc() {
            return mEndUtc;
        }
    }
}
