package com.belronor.android.framework.app.headlines;

import com.belronor.android.framework.app.settings.location.WSILocation;

import java.util.Set;

/**
 * Hears of the headlines of a location, dismissed ones included.
 */
public interface HeadlinesUpdatesListener {
    /**
     * Each call gets its own copy of the set, so keeping or changing it leaves the manager's
     * untouched.
     */
    void onHeadlineUpdated(WSILocation location, Set<HeadlineItem> activeHeadlineItems);
}
