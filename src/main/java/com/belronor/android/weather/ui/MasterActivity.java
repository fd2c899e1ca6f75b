/*
 * Creates in onCreate the shared pieces the screens reach through this activity: the theme's root
 * view as content, a navigator bound to it, a snapshot manager, a centred progress bar with its
 * controller, and a background image provider. On a fresh start only, it picks the first screen
 * from the UI settings. Back presses go to the navigator first. One map view is created lazily and
 * handed to every caller, after a check that Google Play services are available.
 */
package com.belronor.android.weather.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.snapshot.SnapshotManager;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.ProgressIndicatorController;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.fragment.WSIMapViewHolder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.WSIMapView;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * The activity that hosts every screen: it builds the theme's root view, the navigator and the one
 * map view the screens share, and opens the privacy policy until it is agreed, then the first-use
 * flow until it is passed, then HOME.
 */
public class MasterActivity extends WSIAppFragmentActivity implements WSIAppComponentsProvider,
        ApplicationRootViewHolder, WSIMapViewHolder {

    private ApplicationRootView mRootView;
    private Navigator mNavigator;
    private SnapshotManager mSnapshotManager;
    private ProgressIndicatorController mProgressIndicatorController;
    private WSIMapView mMapView;
    private final BackgroundImageProvider mBackgroundImageProvider = new BackgroundImageProvider();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WSIAppUiSettings uiSettings = getWSIApp().getSettingsManager().getSettings(WSIAppUiSettings.class);
        mRootView = uiSettings.getUITheme().createRootView(this, getWSIApp(), this);
        setContentView(mRootView);
        mNavigator = new Navigator(this, mRootView);
        mSnapshotManager = new SnapshotManager(this);
        ProgressBar progressBar = new ProgressBar(this);
        // addContentView layers the progress bar over the root view instead of replacing it,
        // centred by the gravity.
        addContentView(progressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mProgressIndicatorController = new ProgressIndicatorController(progressBar);
        // Skipped when the activity is restored from saved state, so the start screen is not
        // opened a second time.
        if (savedInstanceState == null) {
            // The privacy policy comes before the first-use flow, which comes before HOME; a user
            // who agreed but has not finished first use lands on WELCOME_PAGE.
            if (!uiSettings.isPrivacyPolicyAgreed()) {
                mNavigator.navigateTo(DestinationEndPoint.PRIVACY_POLICY, null, Navigator.NavigationAction.STARTUP);
            } else if (!uiSettings.isFirstUserExperienceFlowPassed()) {
                mNavigator.navigateTo(DestinationEndPoint.WELCOME_PAGE, null, Navigator.NavigationAction.FUE);
            } else {
                mNavigator.navigateTo(DestinationEndPoint.HOME, null, Navigator.NavigationAction.STARTUP);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity's default back behaviour runs only when the navigator reports it did not
        // pop anything.
        if (!mNavigator.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    public Navigator getNavigator() {
        return mNavigator;
    }

    @Override
    public SnapshotManager getSnapshotManager() {
        return mSnapshotManager;
    }

    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        return mProgressIndicatorController;
    }

    @Override
    public BackgroundImageProvider getBackgroundImageProvider() {
        return mBackgroundImageProvider;
    }

    @Override
    public ApplicationRootView getRootView() {
        return mRootView;
    }

    @Override
    public WSIMapView getMapView(int settingsMode, boolean recreate) throws GooglePlayServicesNotAvailableException {
        // Checked on every call, even when a map view already exists, so callers have to handle
        // the exception.
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            throw new GooglePlayServicesNotAvailableException(status);
        }
        // The same view is reused across screens unless recreate is true, which replaces the field
        // with a new view.
        if (mMapView == null || recreate) {
            mMapView = new WSIMapView(this, getWSIApp().getSettingsManager());
        }
        // Applied on every call, so on the shared view the last caller's mode wins.
        mMapView.setSettingsMode(settingsMode);
        return mMapView;
    }

    @Override
    public void handleGooglePlayServicesError(int errorCode) {
        // The error code is formatted into the message shown.
        Toast.makeText(this, getString(R.string.google_play_services_error, errorCode), Toast.LENGTH_LONG).show();
    }
}
