/*
 * Shows or hides a headline badge and paints its background whenever the headline set changes. It
 * gets the HeadlinesManager from the application object and asks it whether each item is
 * dismissed. If every item is dismissed, the badge goes invisible. Otherwise it becomes visible
 * and gets a new rounded, bordered drawable, coloured for priority or normal content.
 */
package com.belronor.android.framework.app.ui.widget;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.weather.R;

import java.util.Set;

class DefaultHeadlineBadgeView extends HeadlineBadgeViewHandler {

    private HeadlinesManager mHeadlinesManager;

    DefaultHeadlineBadgeView(HeadlineBadge headlineBadge) {
        super(headlineBadge);

        // The cast requires the application context to be a WSIApp; any other application class
        // throws ClassCastException here.
        mHeadlinesManager = ((WSIApp)headlineBadge.getContext().getApplicationContext()).getHeadlinesManager();
    }

    @Override
    void onHeadlinesChanged(Set<HeadlineItem> headlineItems) {
        if(isAllHeadlinesDismissed(headlineItems)){
            // INVISIBLE rather than GONE keeps the badge's layout space, so surrounding views do
            // not shift when it hides.
            mHeadlineBadge.setVisibility(View.INVISIBLE);
        } else {
            mHeadlineBadge.setVisibility(View.VISIBLE);
            updateHeadlineBadgeBG(headlineItems);
        }
    }

    protected void updateHeadlineBadgeBG(Set<HeadlineItem> headlineItems) {
        Drawable headlineBadgeDrawable;
        // One dimension supplies every corner radius of the drawable built below.
        int topRadii = mHeadlineBadge.getResources().getDimensionPixelOffset(R.dimen.headline_badge_corner_radius);
        if (isContainsPriorityHeadlines(headlineItems)) {
            headlineBadgeDrawable = getTopHeadlineBackground(
                    mHeadlineBadge.getResources().getColor(R.color.headline_badge_priority_bg_color),
                    topRadii);
        } else {
            headlineBadgeDrawable = getTopHeadlineBackground(
                    mHeadlineBadge.getResources().getColor(R.color.headline_badge_normal_bg_color),
                    topRadii);
        }
        // A fresh drawable is built and set on every change instead of recolouring the old one.
        mHeadlineBadge.setBackgroundDrawable(headlineBadgeDrawable);
    }

    private Drawable getTopHeadlineBackground(int color, int topRadii) {

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(color);
        // The eight floats are x/y radius pairs for the four corners, so all corners get the same
        // rounding.
        gd.setCornerRadii(new float[]{ topRadii, topRadii, topRadii, topRadii,
                                       topRadii, topRadii, topRadii, topRadii });
        gd.setStroke(mHeadlineBadge.getResources().getDimensionPixelSize(R.dimen.headline_badge_border_width),
                mHeadlineBadge.getResources().getColor(R.color.headline_badge_border));
        return gd;
    }

    private boolean isAllHeadlinesDismissed(Set<HeadlineItem> headlineItems) {
        // Starting at true means a null or empty set counts as all dismissed, which hides the
        // badge.
        boolean badgeHidden = true;
        if (headlineItems != null && !headlineItems.isEmpty()) {
            for (HeadlineItem headlineItem : headlineItems) {
                // The first item that is not dismissed settles the answer, so the loop stops
                // early.
                if (!mHeadlinesManager.isDismissed(headlineItem)) {
                    badgeHidden = false;
                    break;
                }
            }
        }
        return badgeHidden;
    }
}
