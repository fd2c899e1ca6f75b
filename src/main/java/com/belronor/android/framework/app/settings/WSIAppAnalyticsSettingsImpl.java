/*
 * Collects analytics provider settings from the config's <Analytics> element. Each <Provider
 * class="..."> becomes an entry mapping its class to a ConfigParameters, filled from its
 * <Parameter name="...">value</Parameter> children. The parser relies on SAX order: the Provider
 * start listener creates and registers a fresh ConfigParameters in mCurrent before its Parameter
 * children fire, and each Parameter's end adds its name and text to it.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.analytics.WSIAppAnalyticsSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import org.xml.sax.Attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the {@code <Analytics>} element of the app config.
 */
class WSIAppAnalyticsSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppAnalyticsSettings {
    /**
     * Insertion order is kept; a repeated provider class replaces the earlier parameters with the
     * new ones.
     */
    private final Map<String, ConfigParameters> mProviders = new LinkedHashMap<String, ConfigParameters>();

    WSIAppAnalyticsSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<ConfigParameters>() {
            // The provider now being filled, shared by the Provider and Parameter listeners.
            private ConfigParameters mCurrent;

            @Override
            protected String getTargetElementName() {
                return "Analytics";
            }

            @Override
            protected void initSettingsElement(Element element) {
                Element provider = element.getChild("Provider");
                provider.setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        mCurrent = new ConfigParameters();
                        mProviders.put(attributes.getValue("", "class"), mCurrent);
                    }
                });
                provider.getChild("Parameter").setTextElementListener(new TextElementListener() {
                    // The name from the start tag is held until end, because the text value
                    // arrives only then.
                    private String mName;

                    @Override
                    public void start(Attributes attributes) {
                        mName = attributes.getValue("", "name");
                    }

                    @Override
                    public void end(String value) {
                        // The object written to was already put in mProviders, so the map sees
                        // these values with no second put.
                        mCurrent.put(mName, value);
                    }
                });
            }
        };
    }

    @Override
    public Map<String, ConfigParameters> getAnalyticsProviders() {
        // Returns the live map, not a copy.
        return mProviders;
    }
}
