/*
 * Holds the authentication and registration settings read from an "Authentication" XML element,
 * plus a license-agreement flag kept in SharedPreferences. The inner parser registers SAX
 * listeners on the element's children, and these write into the parser's own mParse fields.
 * onParseElementStart resets those fields to defaults, and onAfterSettingsParse copies them into
 * the outer fields, so the getters only see values once a parse completes. The key mappings
 * translate the fixed keys "username" and "password" into the parameter names the server expects,
 * which the request tasks then read through the settings interface.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.TextElementListener;
import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.weather.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;

class WSIAppAuthenticationSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppAuthenticationSettings {
    /**
     * Parser state mirrors the outer settings fields one for one; values are gathered here and
     * published only in onAfterSettingsParse.
     */
    private class WSIAuthenticationSettingsParser extends AbstractWSIAppSettingsParser<String> {

        private Map<String, String> mParseAuthUrlParamsMapping = new HashMap<String, String>(2);
        private Map<String, String> mParseRegUrlParamsMapping = new HashMap<String, String>(2);
        private int mParseAuthHttpMethod;
        private int mParseRegHttpMethod;
        private String mParseAuthUserUrl;
        private String mParseRegUserUrl;
        private String mParseForgotPasswordUrl;
        private String mParseForgotUserNameUrl;
        private String mParseSuccessfulAuthResponseStatus;
        private String mParseSuccessfulRegResponseStatus;
        private Set<String> mParseValidRegEmailDomains;

        
        //String constants
        private static final String E_AUTHENTICATION = "Authentication";
        private static final String E_AUTHENTICATE_PASSWORD_URL = "AuthenticatePasswordURL";
        private static final String E_REGISTER_USER_URL = "RegisterUserURL";
        private static final String E_FORGOT_USERNAME_URL = "ForgotUsernameURL";
        private static final String E_FORGOT_PASSWORD_URL = "ForgotPasswordURL";
        private static final String E_SUCCESSFUL_AUTH_RESPONSE_STATUS = "SuccessfulAuthResponseStatus";
        private static final String E_SUCCESSFUL_REG_RESPONSE_STATUS = "SuccessfulRegResponseStatus";
        private static final String E_VALID_REG_EMAIL_DOMAINS = "ValidRegEmailDomains";
        private static final String E_AUTH_KEY_MAPPING = "AuthKeyMapping";
        private static final String E_REG_KEY_MAPPING = "RegKeyMapping";
        private static final String A_METHOD = "method";
        private static final String HTTP_METHOD_GET = "GET";
        
        @Override
        protected void onParseElementStart(Attributes attributes) {
            // Resets the collected values when an Authentication element opens: URLs and statuses
            // become null, both methods become 1 (GET), the domain set becomes null and the
            // mappings are emptied. A child element absent from the XML therefore leaves its value
            // at this default. A URL element present without a method attribute switches to POST,
            // but an absent one leaves GET.
            mParseAuthUserUrl = null;
            mParseRegUserUrl = null;
            mParseForgotUserNameUrl = null;
            mParseForgotPasswordUrl = null;
            mParseSuccessfulAuthResponseStatus = null;
            mParseSuccessfulRegResponseStatus = null;
            mParseAuthHttpMethod = 1;
            mParseRegHttpMethod = 1;
            mParseValidRegEmailDomains = null;
            // These clear the same map objects that onAfterSettingsParse hands to the outer
            // fields, since those are assigned by reference. A new parse therefore empties the
            // live mappings at once, and the parameter-name getters return null until it finishes.
            clearAuthUrlParamsMapping();
            clearRegUrlParamsMapping();
        }

        @Override
        public void onAfterSettingsParse() {
            // Without any Parameter entries these stay empty, and the parameter-name getters then
            // return null.
            mAuthUrlParamsMapping = mParseAuthUrlParamsMapping;
            mRegUrlParamsMapping = mParseRegUrlParamsMapping;
            mAuthHttpMethod = mParseAuthHttpMethod;
            mRegHttpMethod = mParseRegHttpMethod;
            mAuthUserUrl = mParseAuthUserUrl;
            mRegUserUrl = mParseRegUserUrl;
            mForgotPasswordUrl = mParseForgotPasswordUrl;
            mForgotUserNameUrl = mParseForgotUserNameUrl;
            mSuccessfulAuthResponseStatus = mParseSuccessfulAuthResponseStatus; 
            mSuccessfulRegResponseStatus = mParseSuccessfulRegResponseStatus; 
            // The domain set is null when no ValidRegEmailDomains element was seen, and empty when
            // one was present without text.
            mValidRegEmailDomains = mParseValidRegEmailDomains;
        }
        
        @Override
        protected void initSettingsElement(Element elementRoot) {
            initAuth(elementRoot);
        }


        @Override
        protected String getTargetElementName() {
            return E_AUTHENTICATION;
        }

        /**
         * Registers one listener per child element; each end callback receives that element's
         * whole text.
         */
        private void initAuth(Element authElem) {
            authElem.getChild(E_AUTHENTICATE_PASSWORD_URL)
                .setTextElementListener(new TextElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Only the exact attribute value "GET" selects 1. A missing attribute,
                        // "POST", or lowercase "get" all select 2, so the validity check in the
                        // setter passes for every value sent from here.
                        String methodStr = attributes.getValue("",A_METHOD);
                        if (HTTP_METHOD_GET.equals(methodStr)) {
                            setAuthHttpMethod(1);
                        } else {
                            setAuthHttpMethod(2);
                        }
                        
                    }
                    @Override
                    public void end(String authUserUrl) {
                        mParseAuthUserUrl = authUserUrl;
                    }
                });
            
            authElem.getChild(E_FORGOT_USERNAME_URL)
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String forgotUserNameUrl) {
                        mParseForgotUserNameUrl = forgotUserNameUrl;
                        
                    }
                });
            authElem.getChild(E_FORGOT_PASSWORD_URL)
                .setEndTextElementListener(new EndTextElementListener() {
                    @Override
                    public void end(String forgotPasswordUrl) {
                        mParseForgotPasswordUrl = forgotPasswordUrl;
                        
                    }
                });
            authElem.getChild(E_REGISTER_USER_URL)
                .setTextElementListener(new TextElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Same rule as for the authentication URL, applied to the registration
                        // method.
                        String methodStr = attributes.getValue("",A_METHOD);
                        if (HTTP_METHOD_GET.equals(methodStr)) {
                            setRegHttpMethod(1);
                        } else {
                            setRegHttpMethod(2);
                        }
                        
                    }
                    @Override
                    public void end(String registerUserUrl) {
                        mParseRegUserUrl = registerUserUrl;
                    }
                });
            authElem.getChild(E_SUCCESSFUL_AUTH_RESPONSE_STATUS)
            .setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String successfulAuthResponseStatus) {
                    mParseSuccessfulAuthResponseStatus = successfulAuthResponseStatus;
                    
                }
            });
            authElem.getChild(E_SUCCESSFUL_REG_RESPONSE_STATUS)
            .setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String successfulRegResponseStatus) {
                    mParseSuccessfulRegResponseStatus = successfulRegResponseStatus;
                    
                }
            });
            authElem.getChild(E_VALID_REG_EMAIL_DOMAINS)
            .setEndTextElementListener(new EndTextElementListener() {
                @Override
                public void end(String validEmailDomainsStr) {
                    // The text is turned into a set rather than stored as given; see
                    // setValidRegEmailDomains.
                    setValidRegEmailDomains(validEmailDomainsStr);
                    
                }
            });
            authElem.getChild(E_AUTH_KEY_MAPPING).getChild("Parameter")
                .setTextElementListener(new TextElementListener() {
                    // Carries the name attribute from the start to the end of the same Parameter
                    // element, then is cleared so it cannot carry over to the next one.
                    private String mUrlParamKey;

                    @Override
                    public void end(String urlParamName) {
                        addAuthUrlParamsMapping(mUrlParamKey, urlParamName);
                        mUrlParamKey = null;
                    }

                    @Override
                    public void start(Attributes attributes) {
                        // A Parameter without a name attribute yields a null key, which HashMap
                        // accepts. The getters look up only "username" and "password", so such an
                        // entry is never read.
                        mUrlParamKey = attributes.getValue("","name");
                        
                    }
                });
            authElem.getChild(E_REG_KEY_MAPPING).getChild("Parameter")
            .setTextElementListener(new TextElementListener() {
                private String mUrlParamKey;

                @Override
                public void end(String urlParamName) {
                    addRegUrlParamsMapping(mUrlParamKey, urlParamName);
                    mUrlParamKey = null;
                }

                @Override
                public void start(Attributes attributes) {
                    mUrlParamKey = attributes.getValue("","name");
                    
                }
            });
            
        }

        private void addAuthUrlParamsMapping(String paramKey, String paramName) {
            if (mParseAuthUrlParamsMapping == null) {
                mParseAuthUrlParamsMapping = new HashMap<String, String>(2);
            }
            // A repeated key replaces the earlier name, so the last Parameter with that name wins.
            mParseAuthUrlParamsMapping.put(paramKey, paramName);
        }

        private void clearAuthUrlParamsMapping() {
            if (mParseAuthUrlParamsMapping != null) {
                mParseAuthUrlParamsMapping.clear();
            }
        }
        private void addRegUrlParamsMapping(String paramKey, String paramName) {
            if (mParseRegUrlParamsMapping == null) {
                mParseRegUrlParamsMapping = new HashMap<String, String>(2);
            }
            // Same replacement rule as the authentication mapping: the last Parameter for a key
            // wins.
            mParseRegUrlParamsMapping.put(paramKey, paramName);
        }

        private void clearRegUrlParamsMapping() {
            if (mParseRegUrlParamsMapping != null) {
                mParseRegUrlParamsMapping.clear();
            }
        }

        private void setAuthHttpMethod(int authHttpMethod)
                throws IllegalArgumentException {
            if (!isValidHttpMethod(authHttpMethod)) {
                throw new IllegalAccessError("Invalid HTTP method constant '" + authHttpMethod + "'");
            } else {
                mParseAuthHttpMethod = authHttpMethod;
            }
        }
        
        private void setRegHttpMethod(int regHttpMethod)
                throws IllegalArgumentException {
            if (!isValidHttpMethod(regHttpMethod)) {
                throw new IllegalAccessError("Invalid HTTP method constant '" + regHttpMethod + "'");
            } else {
                mParseRegHttpMethod = regHttpMethod;
            }
        }

        private void setValidRegEmailDomains(String validEmailDomainsStr) {
            // Always a fresh set, so a second ValidRegEmailDomains element discards the domains of
            // the first.
            mParseValidRegEmailDomains = new HashSet<String>();
            if (!TextUtils.isEmpty(validEmailDomainsStr)) {
                // Splits on commas with any surrounding whitespace and drops empty pieces: "a.com
                // , b.com,,c.com" gives {a.com, b.com, c.com}. Whitespace before the first domain
                // or after the last is kept, since the pattern only matches around a comma.
                String[] validEmailDomains = validEmailDomainsStr.split(VALID_USER_EMAIL_DOMAINS_DELIMITER_PTRN);
                if (validEmailDomains != null && validEmailDomains.length > 0) {
                    for (String validEmailDomain: validEmailDomains) {
                        if (!TextUtils.isEmpty(validEmailDomain)) {
                            mParseValidRegEmailDomains.add(validEmailDomain);
                        }
                    }
                }
            }            
        }
        
    }

    
    /**
     * The fixed keys looked up in both mappings; a Parameter's name attribute must equal one of
     * these to be found.
     */
    private static final String USER_NAME_URL_PARAMETER_KEY = "username";
    private static final String PASSWORD_URL_PARAMETER_KEY = "password";
    
    /**
     * Regex for String.split: a comma with optional whitespace on either side.
     */
    private static final String VALID_USER_EMAIL_DOMAINS_DELIMITER_PTRN = "(\\s*,\\s*)";

    /**
     * Start empty, so the parameter-name getters return null rather than throwing before any
     * parse.
     */
    private Map<String, String> mAuthUrlParamsMapping = new HashMap<String, String>(2);
    private Map<String, String> mRegUrlParamsMapping = new HashMap<String, String>(2);
    /**
     * Stay 0 until a parse publishes them; the request tasks treat any value other than 1 as POST.
     */
    private int mAuthHttpMethod;
    private int mRegHttpMethod;
    private String mAuthUserUrl;
    private String mRegUserUrl;
    private String mForgotPasswordUrl;
    private String mForgotUserNameUrl;
    private String mSuccessfulAuthResponseStatus;
    private String mSuccessfulRegResponseStatus;
    private Set<String> mValidRegEmailDomains;

    /**
     * Field initializers run after the superclass constructor returns, so mContext must already
     * have been set by that constructor.
     */
    private final String mLicenseAgreementKey = mContext.getString(R.string.license_agreement_key); 
    
    WSIAppAuthenticationSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsManager, SharedPreferences prefs) {
        super(app, settingsManager, prefs);
    }
    
    @Override
    public WSIAppSettingsParser createParser() {
        return new WSIAuthenticationSettingsParser();
    }
    
    @Override
    public String getAuthUserUrl() {
        return mAuthUserUrl;
    }
    
    @Override
    public String getRegUserUrl() {
        return mRegUserUrl;
    }

    @Override
    public String getForgotPasswordUrl() {
        return mForgotPasswordUrl;
    }

    @Override
    public String getForgotUserNameUrl() {
        return mForgotUserNameUrl;
    }

    @Override
    public String getSuccessfulAuthResponseStatus() {
        return mSuccessfulAuthResponseStatus;
    }

    @Override
    public String getAuthUserNameParameter() {
        // Returns null when the mapping has no "username" entry.
        return mAuthUrlParamsMapping.get(USER_NAME_URL_PARAMETER_KEY);
    }
    
    @Override
    public String getAuthUserPasswordParameter() {
        return mAuthUrlParamsMapping.get(PASSWORD_URL_PARAMETER_KEY);
    }
    
    @Override
    public String getRegUserNameParameter() {
        return mRegUrlParamsMapping.get(USER_NAME_URL_PARAMETER_KEY);
    }
    
    @Override
    public String getRegUserPasswordParameter() {
        return mRegUrlParamsMapping.get(PASSWORD_URL_PARAMETER_KEY);
    }
    
    @Override
    public String getSuccessfulRegResponseStatus() {
        return mSuccessfulRegResponseStatus;
    }


    @Override
    public int getAuthHttpMethod() {
        return mAuthHttpMethod;
    }
    
    @Override
    public int getRegHttpMethod() {
        return mRegHttpMethod;
    }

    @Override
    public Set<String> getValidRegEmailDomains() {
        // Returns the held set itself, and may return null as described above.
        return mValidRegEmailDomains;
    }

    @Override
    public void acceptLicenseAgreement() {
        // commit writes synchronously and reports whether it worked. A failed write is only
        // logged, and only in debug builds, so the flag quietly stays unaccepted.
        boolean savedSuccessfully = mPrefs.edit().putBoolean(mLicenseAgreementKey, true).commit();
        if(!savedSuccessfully) {
            if (AppConfigInfo.DEBUG)
                Log.e(mTag, "acceptLicenseAgreement :: failed to save license agreement accepted preference");
        }
    }

    @Override
    public boolean isLicenseAgreementAccepted() {
        // False when the flag was never saved.
        return mPrefs.getBoolean(mLicenseAgreementKey, false);
    }

    @Override
    public boolean authSettingsInitialized() {
        // Checks only the authentication URL; the registration and forgot URLs may still be null
        // when this returns true.
        return !TextUtils.isEmpty(mAuthUserUrl);
    }
    
    // 1 is GET, 2 is POST
    private static boolean isValidHttpMethod(int httpMethod) {
        return httpMethod == 1 || httpMethod == 2;
    }
}
