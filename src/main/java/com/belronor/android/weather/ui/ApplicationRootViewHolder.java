package com.belronor.android.weather.ui;

import com.belronor.android.framework.app.ui.ApplicationRootView;

/**
 * Holds the root view of the app's screens.
 */
public interface ApplicationRootViewHolder {
    /**
     * Null in MasterActivity until its onCreate has built the view.
     */
    ApplicationRootView getRootView();
}
