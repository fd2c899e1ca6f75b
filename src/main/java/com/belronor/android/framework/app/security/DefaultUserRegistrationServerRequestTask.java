/*
 * Sends the user name and password to the registration URL, using the registration method and
 * parameter names. No hooks are overridden, so outcomes only reach the callback and nothing is
 * stored. The base class still judges a JSON reply against getSuccessfulAuthResponseStatus, not
 * the registration status.
 */
package com.belronor.android.framework.app.security;

import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.utils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

class DefaultUserRegistrationServerRequestTask extends AbstractDefaultSecurityServerRequestTask {
    private final String mUserName;
    private final String mPassword;
    
    DefaultUserRegistrationServerRequestTask(SecurityServerRequestCallback callback, DefaultSecurityGuardian securityGuardian, String userName, String password) {
        super(callback, securityGuardian);
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected List<NameValuePair> getHttpRequestParameters(
            WSIAppAuthenticationSettings authSettings) {
        // Same order as authentication: user name first, then password, each under the name taken
        // from the registration key mapping.
        List<NameValuePair> regRequestParameters = new ArrayList<NameValuePair>(2);
        regRequestParameters.add(
                new NameValuePair(authSettings.getRegUserNameParameter(), mUserName));
        regRequestParameters.add(
                new NameValuePair(authSettings.getRegUserPasswordParameter(), mPassword));
        
        return regRequestParameters;
    }

    @Override
    protected String getHttpRequestURL(WSIAppAuthenticationSettings authSettings) {
        return authSettings.getRegUserUrl();
    }

    @Override
    protected int getHttpRequestMethod(
            WSIAppAuthenticationSettings authSettings) {
        return authSettings.getRegHttpMethod();
    }
}
