package com.belronor.android.weather.ui;

import android.os.Bundle;

import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * The activity that hosts every screen: it builds the theme's root view and the navigator, and
 * opens the privacy policy until it is agreed, then the first-use flow until it is passed, then
 * HOME.
 */
public class MasterActivity extends WSIAppFragmentActivity implements WSIAppComponentsProvider,
        ApplicationRootViewHolder {

    private ApplicationRootView mRootView;
    private Navigator mNavigator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WSIAppUiSettings uiSettings = getWSIApp().getSettingsManager().getSettings(WSIAppUiSettings.class);
        mRootView = uiSettings.getUITheme().createRootView(this, getWSIApp(), this);
        setContentView(mRootView);
        mNavigator = new Navigator(this, mRootView);
        if (savedInstanceState == null) {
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
        if (!mNavigator.popBackStack()) {
            super.onBackPressed();
        }
    }

    @Override
    public Navigator getNavigator() {
        return mNavigator;
    }

    @Override
    public ApplicationRootView getRootView() {
        return mRootView;
    }
}
