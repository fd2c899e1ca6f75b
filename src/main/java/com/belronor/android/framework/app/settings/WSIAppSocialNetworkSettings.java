package com.belronor.android.framework.app.settings;

import com.belronor.android.framework.map.settings.WSIMapSettings;

/**
 * How the app shares: the signature put under shared content and whether its Facebook sign-in is
 * set up ({@code <SocialNetwork signature="..." facebook="false"/>}).
 */
public interface WSIAppSocialNetworkSettings extends WSIMapSettings {
    String getSocialActivitySignature();

    /**
     * False unless the facebook attribute is "true", in any case.
     */
    boolean isFacebookInitialized();
}
