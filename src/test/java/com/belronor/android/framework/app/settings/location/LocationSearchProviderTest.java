/*
 * Points the app's services url at a StandInServer path that answers JSON instead of the XML the
 * location search parses, and expects searchLocation to raise XmlParseException. The server is
 * stopped in finally even when the assertion fails.
 */
package com.belronor.android.framework.app.settings.location;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.exception.XmlParseException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchProviderTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();

    @Test
    public void aMalformedAnswerRaisesXmlParseException() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            // the geofence events path answers JSON
            PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                    .putString("services_url", server.getUrl() + "/geofence/events/").commit();
            // commit writes the url before the search runs; the search runs on the test thread, so
            // assertThrows sees the parse failure directly.
            assertThrows(XmlParseException.class, () -> mApp.getLocationSearchProvider().searchLocation("Boston", mApp));
        } finally {
            server.stop();
        }
    }
}
