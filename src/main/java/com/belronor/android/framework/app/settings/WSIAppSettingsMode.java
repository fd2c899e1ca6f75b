/*
 * Adds traffic and headlines mode values, 2 and 3, to the map settings modes.
 */
package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.map.settings.WSIMapSettingsMode;

public interface WSIAppSettingsMode extends WSIMapSettingsMode {

    int MODE_TRAFFIC = 2;
    int MODE_HEADLINES = 3;
}
