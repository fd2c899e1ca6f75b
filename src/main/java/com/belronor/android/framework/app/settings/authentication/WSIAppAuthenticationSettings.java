package com.belronor.android.framework.app.settings.authentication;

import com.belronor.android.framework.map.settings.WSIMapSettings;

import java.util.Set;

/**
 * Sign-in and registration endpoints from the {@code <Authentication>} element of the app config,
 * and whether the user accepted the licence agreement. HTTP methods: 1 is GET, 2 is POST.
 */
public interface WSIAppAuthenticationSettings extends WSIMapSettings {
    String getAuthUserUrl();

    String getRegUserUrl();

    String getForgotPasswordUrl();

    String getForgotUserNameUrl();

    String getSuccessfulAuthResponseStatus();

    String getSuccessfulRegResponseStatus();

    String getAuthUserNameParameter();

    String getAuthUserPasswordParameter();

    String getRegUserNameParameter();

    String getRegUserPasswordParameter();

    /**
     * Compare with 1 (GET) and 2 (POST). No other value is given a meaning here.
     */
    int getAuthHttpMethod();

    int getRegHttpMethod();

    Set<String> getValidRegEmailDomains();

    void acceptLicenseAgreement();

    boolean isLicenseAgreementAccepted();

    boolean authSettingsInitialized();
}
