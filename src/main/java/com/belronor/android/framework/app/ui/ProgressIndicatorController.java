package com.belronor.android.framework.app.ui;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the activity's progress indicator while any piece of work started under a key has not
 * been stopped.
 */
public class ProgressIndicatorController {
    /**
     * Keys of the work still running; being a set, starting twice under one key needs only one
     * stop.
     */
    private final Set<Object> mKeys = new HashSet<Object>();
    private final View mIndicator;

    public ProgressIndicatorController(View indicator) {
        mIndicator = indicator;
        mIndicator.setVisibility(View.GONE);
    }

    public void startProgress(Object key) {
        mKeys.add(key);
        mIndicator.setVisibility(View.VISIBLE);
    }

    public void stopProgress(Object key) {
        mKeys.remove(key);
        // The indicator hides only once the last key is stopped, so overlapping work keeps it up
        // until all of it is done.
        if (mKeys.isEmpty()) {
            mIndicator.setVisibility(View.GONE);
        }
    }
}
