package com.belronor.android.framework.app.settings.ui;

import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.utils.WSIAppPanel;

/**
 * The look and the flow of the app: its theme and pages from the {@code <Ui>} element of the app
 * config, and whether the user agreed to the privacy policy and passed the first-use flow.
 */
public interface WSIAppUiSettings extends WSIMapSettings {

    /**
     * Help content of the app.
     */
    interface HelpSettings {
        String getPrivacyPolicyUrl();

        String getHelpUrl();
    }

    /**
     * The daily forecast page.
     */
    interface DailyPageSettings {
        /**
         * How many days the daily page shows.
         */
        int getDailyPageDaysNumber();
    }

    UITheme getUITheme();

    PagesConfigurationHolder getPagesConfiguration();

    HelpSettings getHelpSettings();

    DailyPageSettings getDailyPageSettings();

    /**
     * The page the home screen opens at: the user's choice, else the first page after HOME.
     */
    WSIAppPanel getDefaultPanel();

    /**
     * The user's choice, which getDefaultPanel prefers over the first page after HOME.
     */
    void setDefaultPanel(WSIAppPanel panel);

    boolean isPrivacyPolicyAgreed();

    /**
     * Takes no argument: once agreed, nothing here clears it. The same holds for
     * setFirstUserExperienceFlowPassed.
     */
    void setPrivacyPolicyAgreed();

    boolean isFirstUserExperienceFlowPassed();

    void setFirstUserExperienceFlowPassed();
}
