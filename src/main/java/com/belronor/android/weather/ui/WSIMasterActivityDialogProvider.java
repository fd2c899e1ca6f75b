/*
 * Keeps one shared provider that registers the snapshot progress dialog with the app's navigator.
 * Each getInstance call rebinds the shared instance to the caller's activity and components
 * provider. initDialogFragmentBuilders then builds the dialog against whichever activity was bound
 * last, so getInstance has to come first.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;

/**
 * Registers the dialogs that the host activity shows for any screen: the progress shown while a
 * snapshot of the screen is taken (10035).
 */
public class WSIMasterActivityDialogProvider {
    private static final int DIALOG_ID_SNAPSHOT_PROGRESS = 10035;
    /**
     * Created by the first getInstance call and reused by every later call.
     */
    private static WSIMasterActivityDialogProvider sInstance;

    private WSIAppComponentsProvider mComponentsProvider;
    private Activity mActivity;

    private WSIMasterActivityDialogProvider() {
    }

    /**
     * The one provider, set to the activity that calls.
     */
    public static WSIMasterActivityDialogProvider getInstance(WSIApp wsiApp, WSIAppComponentsProvider componentsProvider,
                                                              Activity activity) {
        if (sInstance == null) {
            sInstance = new WSIMasterActivityDialogProvider();
        }
        // Overwritten on every call, even when the instance already existed, so a second activity
        // replaces the first one's references.
        sInstance.mComponentsProvider = componentsProvider;
        sInstance.mActivity = activity;
        return sInstance;
    }

    public void initDialogFragmentBuilders(DestinationEndPoint destinationEndPoint) {
        ProgressDialogFragmentBuilder snapshotProgress = DialogBuildersFactory.createProgressDialogFragmentBuilder(
                mActivity, mComponentsProvider.getNavigator(), DIALOG_ID_SNAPSHOT_PROGRESS);
        snapshotProgress.setMessage(R.string.snapshot_progress_message);
        // The builder is made not cancelable and registered under the same ID it was created with,
        // for the given destination end point.
        snapshotProgress.setCancelable(false);
        mComponentsProvider.getNavigator().addDialogBuilder(snapshotProgress, DIALOG_ID_SNAPSHOT_PROGRESS,
                destinationEndPoint);
    }
}
