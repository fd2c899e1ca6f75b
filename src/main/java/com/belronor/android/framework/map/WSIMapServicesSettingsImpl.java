/*
 * Holds where the data services are for one settings mode. The parser it creates fills the URL and
 * service id from the attributes of the config's Services element, and the getters return them
 * afterwards. The URL getter checks the default preferences on every call, so a stored
 * services_url wins and the parsed value is only the fallback.
 */
package com.belronor.android.framework.map;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;

import org.xml.sax.Attributes;

/**
 * Where the data services are: {@code <Services url="..." serviceId="..."/>}. The URL can be
 * pointed elsewhere through the default preferences' "services_url".
 */
class WSIMapServicesSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIMapServicesSettings {
    static final String PREF_SERVICES_URL = "services_url";

    private String mServicesUrl;
    private String mServiceId;

    WSIMapServicesSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "Services";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // The empty namespace URI matches unprefixed attributes under the namespace-aware
                // reader the manager builds. An absent attribute leaves the field null.
                mServicesUrl = attributes.getValue("", "url");
                mServiceId = attributes.getValue("", "serviceId");
            }
        };
    }

    @Override
    public String getServicesUrl() {
        // Not cached, so a new services_url shows here at once. Config text already substituted at
        // start-up keeps the old URL.
        return PreferenceManager.getDefaultSharedPreferences(mContext).getString(PREF_SERVICES_URL, mServicesUrl);
    }

    @Override
    public String getServiceId() {
        return mServiceId;
    }
}
