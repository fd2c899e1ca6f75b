/*
 * Holds the UI config: the theme, help URLs, daily-page day count, and the ordered list of pages
 * with their ads. Parsing a Ui element resets the page list and refills it from the Page children
 * in document order. Ads read from a page's children attach to the page added last. The
 * privacy-policy, first-use and default-panel choices live in the preferences. When no panel is
 * stored, the second configured page becomes the default panel.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppPanel;

import java.util.List;

import org.xml.sax.Attributes;


/**
 * Reads {@code <Ui theme="..."><Help privacyPolicyUrl="..." helpUrl="..."/><Pages><Page endPoint="..."
 * shortName="..."><Advertising .../></Page></Pages><DailyPage daysNumber="..."/></Ui>}; the privacy-policy and first-use flags
 * are kept in the preferences.
 */
class WSIAppUiSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppUiSettings {
    private static final String PREF_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";
    private static final String PREF_FUE_PASSED = "first_user_experience_flow_passed";
    private static final String PREF_DEFAULT_PANEL = "default_panel";

    /**
     * Used until a Ui element is parsed.
     */
    private UITheme mUITheme = UITheme.CAROUSEL;
    private String mPrivacyPolicyUrl;
    private String mHelpUrl;
    private int mDailyPageDaysNumber;
    /**
     * Final and returned as-is by the getter, so callers see the list being cleared and refilled
     * on each parse.
     */
    private final PagesConfigurationHolder mPagesConfiguration = new PagesConfigurationHolder();

    WSIAppUiSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<PageConfiguration>() {
            @Override
            protected String getTargetElementName() {
                return "Ui";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // A missing theme or a name that is not a UITheme constant makes valueOf throw.
                mUITheme = UITheme.valueOf(attributes.getValue("", "theme"));
                // Clearing at each Ui start makes a new parse replace the pages instead of
                // appending to the old ones.
                mPagesConfiguration.getPagesConfiguration().clear();
            }

            @Override
            protected void initSettingsElement(Element element) {
                element.getChild("Help").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        mPrivacyPolicyUrl = attributes.getValue("", "privacyPolicyUrl");
                        mHelpUrl = attributes.getValue("", "helpUrl");
                    }
                });
                element.getChild("DailyPage").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // A missing or non-numeric daysNumber makes parseInt throw
                        // NumberFormatException.
                        mDailyPageDaysNumber = Integer.parseInt(attributes.getValue("", "daysNumber"));
                    }
                });
                // The same Page element takes both the page listener and the Advertising child
                // parser, so a page is added before its ads are read.
                Element page = element.getChild("Pages").getChild("Page");
                page.setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        mPagesConfiguration.getPagesConfiguration().add(new PageConfiguration(
                                DestinationEndPoint.valueOf(attributes.getValue("", "endPoint")),
                                attributes.getValue("", "shortName")));
                    }
                });
                Advertising.initParser(page.getChild("Advertising"), new Advertising.OnAdvertisingParsed() {
                    @Override
                    public void onAdvertisingParsed(Advertising advertising) {
                        List<PageConfiguration> pages = mPagesConfiguration.getPagesConfiguration();
                        // Attaches each ad to the most recently added page. This works because a
                        // Page's start fires before its Advertising children are read.
                        pages.get(pages.size() - 1).addPageAdvertising(advertising);
                    }
                });
            }
        };
    }

    @Override
    public UITheme getUITheme() {
        return mUITheme;
    }

    @Override
    public PagesConfigurationHolder getPagesConfiguration() {
        return mPagesConfiguration;
    }

    @Override
    public HelpSettings getHelpSettings() {
        // A new view is returned on each call, but it reads the fields live, so it shows the
        // values of any later parse.
        return new HelpSettings() {
            @Override
            public String getPrivacyPolicyUrl() {
                return mPrivacyPolicyUrl;
            }

            @Override
            public String getHelpUrl() {
                return mHelpUrl;
            }
        };
    }

    @Override
    public DailyPageSettings getDailyPageSettings() {
        return new DailyPageSettings() {
            @Override
            public int getDailyPageDaysNumber() {
                return mDailyPageDaysNumber;
            }
        };
    }

    @Override
    public WSIAppPanel getDefaultPanel() {
        String panel = mPrefs.getString(PREF_DEFAULT_PANEL, null);
        if (panel != null) {
            // A stored name that is no longer a WSIAppPanel constant makes valueOf throw.
            return WSIAppPanel.valueOf(panel);
        }
        List<PageConfiguration> pages = mPagesConfiguration.getPagesConfiguration();
        // With nothing stored, the panel is derived from the second page (index 1). With three
        // pages it is the panel for pages.get(1); with zero or one page it is INVALID.
        return pages.size() > 1 ? WSIAppPanel.fromDestinationEndPoint(pages.get(1).getPageEndPoint()) : WSIAppPanel.INVALID;
    }

    @Override
    public void setDefaultPanel(WSIAppPanel panel) {
        // Stores the enum name so that getDefaultPanel can turn it back with valueOf.
        mPrefs.edit().putString(PREF_DEFAULT_PANEL, panel.name()).apply();
    }

    @Override
    public boolean isPrivacyPolicyAgreed() {
        return mPrefs.getBoolean(PREF_PRIVACY_POLICY_AGREED, false);
    }

    @Override
    public void setPrivacyPolicyAgreed() {
        // Both flags can only be set to true here; no method clears them.
        mPrefs.edit().putBoolean(PREF_PRIVACY_POLICY_AGREED, true).apply();
    }

    @Override
    public boolean isFirstUserExperienceFlowPassed() {
        return mPrefs.getBoolean(PREF_FUE_PASSED, false);
    }

    @Override
    public void setFirstUserExperienceFlowPassed() {
        mPrefs.edit().putBoolean(PREF_FUE_PASSED, true).apply();
    }
}
