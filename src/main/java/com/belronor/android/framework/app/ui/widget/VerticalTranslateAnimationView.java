/*
 * Expands and collapses a scroll view by sliding it vertically over its own height. Visibility is
 * the only record of the expanded state.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * A scrolling panel that slides up out of sight when collapsed and down into view when expanded.
 */
public class VerticalTranslateAnimationView extends ScrollView {

    private static final int ANIMATION_DURATION = 300;

    public VerticalTranslateAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setExpanded(boolean expanded) {
        float hidden = -getHeight();
        // Expanding slides from one view height above its place down to rest; collapsing slides
        // from rest up by that height. For example, a height of 200 animates from -200 to 0 when
        // expanding and from 0 to -200 when collapsing.
        TranslateAnimation animation = new TranslateAnimation(0, 0, expanded ? hidden : 0, expanded ? 0 : hidden);
        animation.setDuration(ANIMATION_DURATION);
        // Visibility is set before the animation starts, so isExpanded reports the new state
        // during the slide.
        setVisibility(expanded ? VISIBLE : GONE);
        startAnimation(animation);
    }

    public boolean isExpanded() {
        return getVisibility() == VISIBLE;
    }
}
