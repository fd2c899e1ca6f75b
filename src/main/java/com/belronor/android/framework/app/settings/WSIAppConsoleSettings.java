package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Whether the diagnostic console is offered in the menu ({@code <Console enabled="..."/>}).
 */
public interface WSIAppConsoleSettings extends WSIMapSettings {
    boolean getEnabled();
}
