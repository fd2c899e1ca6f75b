package com.belronor.android.framework.app.settings.advertising;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Whether the app shows ads ({@code <Advertising display="..."/>}).
 */
public interface WSIAppAdvertisingSettings extends WSIMapSettings {
    boolean shouldDisplayAdvertising();
}
