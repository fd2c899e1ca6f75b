/*
 * Settings screen for the panel the app opens at, built on the option list base. The options are
 * the short names of the configured pages other than HOME whose end point maps to a valid panel.
 * The current option is the name of the UI settings' default panel. Choosing a name stores that
 * page's panel as the new default. Every method re-reads the pages from the UI settings each time
 * it runs.
 */
package com.belronor.android.weather.ui.fragment;

import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppPanel;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses the page the home screen opens at, among the configured pages after HOME.
 */
public class StartupPanelFragment extends SettingsOptionListFragment {

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.STARTUP_PANEL;
    }

    @Override
    protected String getHeaderTitle() {
        return getString(R.string.settings_start_panel);
    }

    @Override
    protected int getOptionsCount() {
        // Equal to the list size, so the base class shows every name; this builds the list a
        // second time.
        return getOptionNames().size();
    }

    @Override
    protected List<String> getOptionNames() {
        List<String> names = new ArrayList<String>();
        for (PageConfiguration page : getPages().getPagesConfiguration()) {
            // HOME, and pages with no matching panel (INVALID), are left out, so neither can
            // become the startup panel.
            if (page.getPageEndPoint() != DestinationEndPoint.HOME
                    && WSIAppPanel.fromDestinationEndPoint(page.getPageEndPoint()) != WSIAppPanel.INVALID) {
                names.add(page.getShortPageName());
            }
        }
        return names;
    }

    @Override
    protected String getCurrentOption() {
        return getUiSettings().getDefaultPanel().getPanelName(getPages());
    }

    @Override
    protected void onOptionClicked(String chosenOptionName) {
        // There is no break, so if two pages share a short name, each match is stored in turn and
        // the last one wins. A name with no matching page changes nothing.
        for (PageConfiguration page : getPages().getPagesConfiguration()) {
            if (page.getShortPageName().equals(chosenOptionName)) {
                getUiSettings().setDefaultPanel(WSIAppPanel.fromDestinationEndPoint(page.getPageEndPoint()));
            }
        }
    }

    private WSIAppUiSettings getUiSettings() {
        return mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class);
    }

    private PagesConfigurationHolder getPages() {
        return getUiSettings().getPagesConfiguration();
    }
}
