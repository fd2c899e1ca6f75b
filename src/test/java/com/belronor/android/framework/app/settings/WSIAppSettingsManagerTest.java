/*
 * Checks WSIAppSettingsManager's per-mode settings and the authentication settings parsed from the
 * app config. Lookups for a mode return that mode's settings when it has them and otherwise the
 * default mode's. pushSettingsMode and popSettingsMode move the current mode like a stack. The
 * last test drives one settings parser by hand with a SAX reader over an inline config.
 */
package com.belronor.android.framework.app.settings;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.sax.RootElement;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.authentication.WSIAppAuthenticationSettings;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@RunWith(RobolectricTestRunner.class)
public class WSIAppSettingsManagerTest {

    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();

    @Test
    public void modesFallBackToTheDefaultAndFollowPushAndPop() {
        WSIAppSettingsManager manager = mApp.getSettingsManager();
        WeatherAppSkinSettings mapSkin = manager.getSettings(WeatherAppSkinSettings.class);
        WSIAppAuthenticationSettings auth = manager.getSettings(WSIAppAuthenticationSettings.class);
        assertEquals(Color.parseColor("#37474F"), mapSkin.getMapSkin().footer.color);
        assertEquals(Color.parseColor("#455A64"), mapSkin.getNavMenuSkin().separatorColor);
        assertEquals(Color.parseColor("#CC000000"), mapSkin.getMultiGraphicHeadlinesSkin().getTitleColor().color);

        // Headlines has its own skin object with a different footer colour, while authentication
        // is the same instance in headlines and in traffic, and traffic falls back to the default
        // skin colour.
        manager.pushSettingsMode(WSIAppSettingsMode.MODE_HEADLINES);
        WeatherAppSkinSettings headlinesSkin = manager.getSettings(WeatherAppSkinSettings.class);
        assertNotSame(mapSkin, headlinesSkin);
        assertEquals(Color.parseColor("#0D47A1"), headlinesSkin.getMapSkin().footer.color);
        assertSame(auth, manager.getSettings(WSIAppAuthenticationSettings.class));
        assertSame(auth, manager.getSettings(WSIAppAuthenticationSettings.class, WSIAppSettingsMode.MODE_TRAFFIC));
        assertEquals(Color.parseColor("#37474F"),
                manager.getSettings(WeatherAppSkinSettings.class, WSIAppSettingsMode.MODE_TRAFFIC).getMapSkin().footer.color);

        // Popping returns the default mode's very instance; a second pop with nothing pushed keeps
        // the default and does not throw.
        manager.popSettingsMode();
        assertSame(mapSkin, manager.getSettings(WeatherAppSkinSettings.class));
        manager.popSettingsMode();
        assertSame(mapSkin, manager.getSettings(WeatherAppSkinSettings.class));
    }

    @Test
    public void authenticationComesFromTheConfigAndTheLicenceFlagIsKept() {
        WSIAppAuthenticationSettings auth = mApp.getSettingsManager().getSettings(WSIAppAuthenticationSettings.class);
        assertTrue(auth.authSettingsInitialized());
        assertEquals("http://localhost:8080/auth/login", auth.getAuthUserUrl());
        assertEquals("http://localhost:8080/auth/register", auth.getRegUserUrl());
        assertEquals("http://localhost:8080/auth/forgot-password", auth.getForgotPasswordUrl());
        // HTTP methods are held as the configured ints; the valid registration domains come back
        // as a set.
        assertEquals(2, auth.getAuthHttpMethod());
        assertEquals(1, auth.getRegHttpMethod());
        assertEquals("login", auth.getAuthUserNameParameter());
        assertEquals("secret", auth.getRegUserPasswordParameter());
        assertEquals("OK", auth.getSuccessfulAuthResponseStatus());
        assertEquals("CREATED", auth.getSuccessfulRegResponseStatus());
        assertEquals(new HashSet<String>(Arrays.asList("example.com", "example.org")), auth.getValidRegEmailDomains());

        assertFalse(auth.isLicenseAgreementAccepted());
        // The flag outlives this instance: a new manager reads it as accepted.
        auth.acceptLicenseAgreement();
        assertTrue(new WSIAppSettingsManager(mApp).getSettings(WSIAppAuthenticationSettings.class)
                .isLicenseAgreementAccepted());
    }

    @Test
    public void keyMappingsThatAreNotConfiguredAreNull() throws Exception {
        // Built outside the manager with its own preferences, so nothing is set until the parser
        // below runs.
        WSIAppAuthenticationSettingsImpl auth = new WSIAppAuthenticationSettingsImpl(mApp, null, mApp.getSharedPreferences("auth", 0));
        assertNull(auth.getAuthUserNameParameter());
        RootElement root = new RootElement("AppConfig");
        // The parser registers its element handlers under the root; namespace awareness makes SAX
        // report the local names that android.sax matches on.
        WSIAppSettingsParser parser = auth.createParser();
        parser.initParser(root);
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(root.getContentHandler());
        reader.parse(new InputSource(new StringReader(
                "<AppConfig><Authentication><AuthenticatePasswordURL>http://localhost/login</AuthenticatePasswordURL></Authentication></AppConfig>")));
        // After the parse only the URL present in the XML is set; mapping keys it lacks stay null
        // rather than taking a default.
        parser.onAfterSettingsParse();
        assertEquals("http://localhost/login", auth.getAuthUserUrl());
        assertNull(auth.getAuthUserPasswordParameter());
        assertNull(auth.getRegUserNameParameter());
    }
}
