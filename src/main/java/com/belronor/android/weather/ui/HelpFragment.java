/*
 * Loads the help address from the UI settings into the screen's layout, whose root view has to be
 * the WebView itself, since the content view is cast to it directly.
 */
package com.belronor.android.weather.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

/**
 * The help screen: the help page of the settings in a web view.
 */
public class HelpFragment extends WSIAppFragment {

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HELP;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_help;
    }

    /**
     * Unlike AbstractLocationFragment, this does not call super.initializeContent.
     */
    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        ((WebView) contentView).loadUrl(mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getHelpSettings().getHelpUrl());
    }
}
