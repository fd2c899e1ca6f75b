package com.belronor.android.framework.map;

import android.sax.Element;

/**
 * Reads one settings object's element of the app config.
 */
public interface WSIAppSettingsParser {

    /**
     * Registers the listeners for the settings element under the config's root element.
     */
    void initParser(Element configRoot);

    /**
     * Called once the whole config has been parsed.
     */
    void onAfterSettingsParse();
}
