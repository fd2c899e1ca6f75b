/*
 * Reads one boolean switch from the app config, such as <Console enabled="true"/>. The element and
 * attribute names come from the constructor, so one class serves any such flag, and the value is
 * read through getEnabled. The parser sets mValue when the element starts; before a parse, or when
 * the element does not appear, getEnabled gives false.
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
 * A settings object that is one switch of the app config: an element with a boolean attribute,
 * such as {@code <Console enabled="true"/>}.
 */
class WSIAppFlagSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppConsoleSettings {
    private final String mElementName;
    private final String mAttributeName;
    private boolean mValue;

    WSIAppFlagSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs,
                           String elementName, String attributeName) {
        super(app, settingsHolder, prefs);
        mElementName = elementName;
        mAttributeName = attributeName;
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<Boolean>() {
            @Override
            protected String getTargetElementName() {
                return mElementName;
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // parseBoolean gives true only for "true" in any letter case: enabled="TRUE" gives
                // true, while enabled="yes" or a missing attribute (null) gives false.
                mValue = Boolean.parseBoolean(attributes.getValue("", mAttributeName));
            }
        };
    }

    @Override
    public boolean getEnabled() {
        return mValue;
    }
}
