/*
 * Wraps ViewPager so that swiping between pages can be switched off at run time. Paging starts
 * enabled.
 */
package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A view pager whose paging by swipe can be turned off.
 */
public class WSIViewPager extends ViewPager {
    private boolean mPagingEnabled = true;

    public WSIViewPager(Context context) {
        super(context);
    }

    public WSIViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is off the pager never sees the event and returns
        // false, which leaves touches to its children.
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onTouchEvent(event);
    }
}
