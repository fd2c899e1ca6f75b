/*
 * Sends the user name and password to the authentication URL, using the configured authentication
 * method and parameter names. On success it stores both values through the guardian before the
 * callback is told. On a failed response it stores empty strings instead, replacing whatever was
 * stored. Offline and request-build failures are not overridden, so they leave the stored
 * credentials as they were.
 */
package com.belronor.android.framework.app.security;

import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.utils.NameValuePair;

import java.util.ArrayList;
import java.util.List;

class DefaultUserAuthenticationServerRequestTask extends AbstractDefaultSecurityServerRequestTask {
    private final String mUserName;
    private final String mPassword;
    
    DefaultUserAuthenticationServerRequestTask(SecurityServerRequestCallback callback, DefaultSecurityGuardian securityGuardian, String userName, String password) {
        super(callback, securityGuardian);
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected void onTaskSuccessful() {
        // Stored before super, so the callback's success handler already sees the saved
        // credentials.
        mSecurityGuardian.persistUsernameAndPassword(mUserName, mPassword);
        
        super.onTaskSuccessful();
    }

    @Override
    protected void onTaskFailed(String errorMessage) {
        mSecurityGuardian.persistUsernameAndPassword("", "");
        
        super.onTaskFailed(errorMessage);
    }

    @Override
    protected List<NameValuePair> getHttpRequestParameters(
            WSIAppAuthenticationSettings authSettings) {
        // User name first, then password. When the settings hold no mapping for a key its name is
        // null; on the POST path the form builder then throws, and the task reports a build
        // failure.
        List<NameValuePair> authRequestParameters = new ArrayList<NameValuePair>(2);
        authRequestParameters.add(
                new NameValuePair(authSettings.getAuthUserNameParameter(), mUserName));
        authRequestParameters.add(
                new NameValuePair(authSettings.getAuthUserPasswordParameter(), mPassword));
        
        return authRequestParameters;
    }

    @Override
    protected String getHttpRequestURL(WSIAppAuthenticationSettings authSettings) {
        return authSettings.getAuthUserUrl();
    }

    @Override
    protected int getHttpRequestMethod(
            WSIAppAuthenticationSettings authSettings) {
        return authSettings.getAuthHttpMethod();
    }
}
