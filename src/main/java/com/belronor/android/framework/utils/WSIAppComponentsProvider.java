/*
 * Declares four accessors through which a screen reaches its host's navigator, snapshot manager,
 * progress indicator controller and background image provider without depending on the host's
 * class.
 */
package com.belronor.android.framework.utils;

import com.belronor.android.framework.app.snapshot.SnapshotManager;
import com.belronor.android.framework.app.ui.ProgressIndicatorController;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.weather.ui.BackgroundImageProvider;

/**
 * Hands the screens the components of the activity that hosts them.
 */
public interface WSIAppComponentsProvider {
    Navigator getNavigator();

    SnapshotManager getSnapshotManager();

    ProgressIndicatorController getProgressIndicatorController();

    /**
     * This is the only member whose type comes from the weather app's package rather than the
     * framework's.
     */
    BackgroundImageProvider getBackgroundImageProvider();
}
