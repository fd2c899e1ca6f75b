package com.belronor.android.framework.app.ui.widget;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;

import java.util.Set;

/**
 * Decides how a headline badge looks for the headlines of the current location.
 */
abstract class HeadlineBadgeViewHandler {
    protected final HeadlineBadge mHeadlineBadge;

    HeadlineBadgeViewHandler(HeadlineBadge headlineBadge) {
        mHeadlineBadge = headlineBadge;
    }

    abstract void onHeadlinesChanged(Set<HeadlineItem> headlineItems);

    /**
     * Whether a headline not dismissed has the highest priority.
     */
    protected boolean isContainsPriorityHeadlines(Set<HeadlineItem> headlineItems) {
        // The headlines manager comes from the application context, which must be a WSIApp.
        HeadlinesManager headlinesManager = ((WSIApp) mHeadlineBadge.getContext().getApplicationContext()).getHeadlinesManager();
        for (HeadlineItem headlineItem : headlineItems) {
            // Returns true at the first such headline; an empty set gives false.
            if (headlineItem.isHighestPriority() && !headlinesManager.isDismissed(headlineItem)) {
                return true;
            }
        }
        return false;
    }
}
