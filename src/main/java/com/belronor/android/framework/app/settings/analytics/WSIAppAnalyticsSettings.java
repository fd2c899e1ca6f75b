package com.belronor.android.framework.app.settings.analytics;

import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.Map;

/**
 * The analytics providers of the app, from
 * {@code <Analytics><Provider class="..."><Parameter name="...">value</Parameter></Provider></Analytics>}.
 */
public interface WSIAppAnalyticsSettings extends WSIMapSettings {

    /**
     * The class names of the providers and their parameters, in config order.
     */
    Map<String, ConfigParameters> getAnalyticsProviders();
}
