package com.belronor.android.framework.map.settings.services;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * Where the map's data services are: a base URL that ends with "/" and the app's service id.
 */
public interface WSIMapServicesSettings extends WSIMapSettings {
    /**
     * Must keep the trailing "/" this type promises.
     */
    String getServicesUrl();

    String getServiceId();
}
