/*
 * Keeps the share signature and the Facebook flag from the SocialNetwork element. The parser sets
 * both fields when the element starts, and the getters return them as they stand. Before parsing,
 * the signature is null and the flag is false.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import org.xml.sax.Attributes;

/**
 * Reads {@code <SocialNetwork signature="..." facebook="false"/>}.
 */
class WSIAppSocialNetworkSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppSocialNetworkSettings {
    private String mSignature;
    private boolean mFacebookInitialized;

    WSIAppSocialNetworkSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<String>() {
            @Override
            protected String getTargetElementName() {
                return "SocialNetwork";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // Null when the attribute is absent.
                mSignature = attributes.getValue("", "signature");
                // parseBoolean gives false for a missing attribute or any value other than "true"
                // in any case.
                mFacebookInitialized = Boolean.parseBoolean(attributes.getValue("", "facebook"));
            }
        };
    }

    @Override
    public String getSocialActivitySignature() {
        return mSignature;
    }

    @Override
    public boolean isFacebookInitialized() {
        return mFacebookInitialized;
    }
}
