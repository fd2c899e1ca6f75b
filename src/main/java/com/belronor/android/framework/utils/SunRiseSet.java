package com.belronor.android.framework.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The sunrises and sunsets of several days, to tell day hours from night hours.
 */
public class SunRiseSet {
    private final List<Date[]> mDays = new ArrayList<Date[]>();

    public void add(Date sunrise, Date sunset) {
        // A day that lacks either time is dropped, so its hours never count as daylight.
        if (sunrise != null && sunset != null) {
            mDays.add(new Date[]{sunrise, sunset});
        }
    }

    /**
     * Whether the sun is up at the time on one of the days known.
     */
    public boolean isDaylight(Date time) {
        for (Date[] day : mDays) {
            // The sunrise instant counts as day and the sunset instant as night.
            if (!time.before(day[0]) && time.before(day[1])) {
                return true;
            }
        }
        return false;
    }
}
