package com.belronor.android.framework.app.settings.location;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LocationSearchProviderTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    private StandInServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandInServer.start();
        setSearchUrl(mServer.getUrl() + "/");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void searchesByNameAndFindsTheNearestPlace() throws Exception {
        List<String> names = new ArrayList<String>();
        for (WSILocation location : mApp.getLocationSearchProvider().searchLocation(" spring", mApp)) {
            names.add(location.toString());
        }
        assertEquals("[Springfield, MA, US, Springfield, IL, US, Springfield, MO, US]", names.toString());
        assertTrue(mApp.getLocationSearchProvider().searchLocation("", mApp).isEmpty());

        List<WSILocation> nearest = mApp.getLocationSearchProvider().searchLocationByCoordinates(42.38f, -71.12f);
        assertEquals(1, nearest.size());
        assertEquals("US-MA-CAM", nearest.get(0).getLocationId().getId());
        assertEquals(42.3736, nearest.get(0).getGeoPoint().latitude, 0);
    }

    @Test
    public void aFailingServerRaisesConnectionException() throws Exception {
        setSearchUrl(mServer.getUrl() + "/nowhere");
        assertSearchFails(ConnectionException.class);
        mServer.stop();
        setSearchUrl(mServer.getUrl());
        assertSearchFails(ConnectionException.class);
    }

    @Test
    public void aMalformedAnswerRaisesXmlParseException() throws Exception {
        // the geofence events path answers JSON
        setSearchUrl(mServer.getUrl() + "/geofence/events/");
        assertSearchFails(XmlParseException.class);
    }

    private void assertSearchFails(Class<? extends Exception> expected) {
        try {
            mApp.getLocationSearchProvider().searchLocation("Boston", mApp);
            fail();
        } catch (Exception e) {
            assertEquals(expected, e.getClass());
        }
    }

    private void setSearchUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", url).commit();
    }
}
