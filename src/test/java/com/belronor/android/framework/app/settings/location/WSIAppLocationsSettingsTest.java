/*
 * Robolectric tests of the location settings: what a settings object stores, how a location pinned
 * to exact coordinates survives a Bundle, which listeners are called, and how the GPS location is
 * obtained or fails. Listeners and lambdas append text to the shared mEvents list, and each test
 * compares that list's toString with the expected order. The GPS tests point the services_url
 * preference at a server, feed a fix through the shadow LocationManager, and use awaitEvents to
 * pump the main looper until the asynchronous callbacks arrive.
 */
package com.belronor.android.framework.app.settings.location;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WSIAppLocationsSettingsTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    /**
     * Callbacks append entries such as "pre true" or "current Boston, MA, US", so one string
     * comparison checks both which events came and their order.
     */
    private final List<String> mEvents = new ArrayList<String>();

    @Test
    public void savedListHomeAndCurrentAreKeptAcrossANewManager() {
        WSIAppLocationsSettings settings = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        // The first start gives a list of exactly one entry, the default location, as the next two
        // asserts check.
        WSILocation boston = settings.getStationaryLocations().iterator().next();
        assertEquals(1, settings.getStationaryLocations().size());
        assertTrue(boston.isDefaultLocation());

        WSILocation paris = new WSILocation("FR-IDF-PAR", "Paris", "Ile-de-France", "FR", 48.8566, 2.3522);
        // Paris gets the alias "Office" before it is added; the reloaded entry still has that
        // short description after it has been replaced by its pinned copy.
        settings.updateLocation(paris, "Office", true);
        settings.addStationaryLocation(paris);
        settings.setHomeLocation(paris);
        settings.setStationaryLocationAsCurrent(paris);
        // pinning the place replaces it in the list, as home and as current
        PreciseLocation pinned = new PreciseLocation(paris, 48.86, 2.35);
        settings.updateLocation(paris, pinned);
        // Renaming Boston after Paris is added shows the reloaded list keeps insertion order:
        // "Home town" comes first and the office second.
        settings.updateLocation(boston, "Home town", false);

        // A second manager over the same app is built so the checks below see what the first one
        // stored, not the object changed above.
        settings = new WSIAppSettingsManager(mApp).getSettings(WSIAppLocationsSettings.class);
        Iterator<WSILocation> saved = settings.getStationaryLocations().iterator();
        assertEquals("Home town", saved.next().getShortDescription());
        WSILocation office = saved.next();
        // Equality alone would not show that the subclass was restored, so its type is checked
        // too.
        assertTrue(office instanceof PreciseLocation);
        assertEquals(pinned, office);
        assertEquals("Office", office.getShortDescription());
        // The long description puts the alias first and the place's name, region and country in
        // parentheses.
        assertEquals("Office (Paris, Ile-de-France, FR)", office.getLongDescription(true));
        assertFalse(settings.isGPSLocationSetAsHome());
        assertTrue(settings.isHomeLocation(office));
        assertFalse(settings.isHomeLocation(boston));
        assertEquals(pinned, settings.getCurrentLocation());
        // The map point carries the pinned latitude 48.86 rather than Paris's 48.8566, and the
        // zero delta requires it exactly.
        assertEquals(48.86, settings.getCurrentWSIMapLocation().getGeoPoint().latitude, 0);
    }

    @Test
    public void aPinnedLocationCrossesABundleWhole() {
        // The wrapped Boston sits at 42.36, -71.05, while the pinned copy carries its own 42.35,
        // -71.06.
        PreciseLocation pinned = new PreciseLocation(new WSILocation("US-MA-BOS", "Boston", "MA", "US", 42.36, -71.05),
                42.35, -71.06);
        pinned.setAlias("Office");
        Bundle arguments = new Bundle();
        arguments.putParcelable("location_key", pinned);
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(arguments);
        // Writing leaves the parcel's position at the end, so it is rewound before reading;
        // without this the read would start past the data.
        parcel.setDataPosition(0);
        // The test's class loader is passed so the Bundle can create the PreciseLocation class
        // while unparcelling.
        WSILocation back = parcel.readBundle(getClass().getClassLoader()).getParcelable("location_key");
        parcel.recycle();
        assertTrue(back instanceof PreciseLocation);
        assertEquals(pinned, back);
        // The alias sits on the location id, so this also checks that the id is written and read
        // in the parcel.
        assertEquals("Office", back.getLocationId().getAlias());
    }

    @Test
    public void listenersAreToldOfHomeAndCurrentChanges() {
        WSIAppLocationsSettings settings = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        WSILocation boston = settings.getStationaryLocations().iterator().next();
        CurrentLocationChangeListener current = location -> mEvents.add("current " + location);
        HomeLocationChangeListener home = () -> mEvents.add("home");
        // Registering with true calls the listener at once with the present current location; that
        // call is the leading "current null" in the expected list.
        settings.registerCurrentLocationChangeListener(current, true);
        settings.registerHomeLocationChangeListener(home);
        settings.setStationaryLocationAsCurrent(boston);
        settings.setHomeLocation(boston);
        // With both listeners removed, the two changes below must add nothing, so the expected
        // list ends at "home".
        settings.unregisterCurrentLocationChangeListener(current);
        settings.unregisterHomeLocationChangeListener(home);
        settings.setGPSLocationAsCurrent();
        settings.setHomeLocation(null);
        assertEquals("[current null, current Boston, MA, US, home]", mEvents.toString());
    }

    @Test
    public void theGpsLocationComesFromTheLocationManagerNamedAfterTheNearestPlace() throws Exception {
        // The try/finally stops the server even when an assertion fails.
        StandInServer server = StandInServer.start();
        try {
            // The trailing slash is kept because the app appends its request paths to this base
            // URL.
            PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                    .putString("services_url", server.getUrl() + "/").commit();
            // Without this permission the check fails at once, as the next test's first "failed
            // true" shows.
            shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            WSIAppLocationsSettings settings = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
            // With no home set, the home read after the fix returns the GPS location, whose
            // latitude is the fix's 42.38.
            settings.setHomeLocation(null);
            settings.setGPSLocationAsCurrent();
            // Registering with false adds no event now, so the list holds only "pre true" right
            // after the check.
            settings.registerGPSLocationStateListener(recorder(), true);
            settings.registerCurrentLocationChangeListener(location -> mEvents.add("current " + location), false);

            // Until a fix arrives the check only announces the attempt, with fromGPS true because
            // the GPS provider is on.
            settings.checkUpdateGPSLocation(true);
            assertEquals("[pre true]", mEvents.toString());
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(42.38);
            fix.setLongitude(-71.12);
            // Delivering the fix starts the naming request to the server; its result comes back
            // later, hence the wait for three events.
            shadowOf((LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            awaitEvents(3);
            assertEquals("[pre true, obtained true, current Cambridge, MA, US]", mEvents.toString());
            assertEquals(42.38, settings.getHomeLocation().getGeoPoint().latitude, 0);
            // The id comes from the server's answer for the nearest place, not from the fix
            // itself.
            assertEquals("US-MA-CAM", settings.getCurrentLocation().getLocationId().getId());

            // A fresh manager reads the stored GPS location, which must equal the live one and
            // keep its PreciseLocation type.
            WSILocation kept = new WSIAppSettingsManager(mApp).getSettings(WSIAppLocationsSettings.class).getGPSLocation();
            assertEquals(settings.getGPSLocation(), kept);
            assertTrue(kept instanceof PreciseLocation);
        } finally {
            server.stop();
        }
    }

    @Test
    public void theGpsLocationFailsWhenLocationIsOffRefusedOrUnnamed() throws Exception {
        WSIAppLocationsSettings settings = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        settings.registerGPSLocationStateListener(recorder(), false);
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        // A network fix is known before permission is granted, so a later check can use it once
        // that provider is enabled.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        shadowOf(manager).simulateLocation(fix);

        // Without permission the attempt fails at once: "pre true, failed true".
        settings.checkUpdateGPSLocation(true);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertFalse(LocationUtils.isGpsEnabled(mApp));
        // With both providers off, fromGPS is false and the attempt fails straight away.
        settings.checkUpdateGPSLocation(true);
        assertEquals("[pre true, failed true, pre false, failed false]", mEvents.toString());

        // no location server answers for the fix
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putString("services_url", "http://127.0.0.1:1/").commit();
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // With the network provider on, a fix exists, so the failure comes only after the naming
        // request fails; fromGPS stays false because GPS is still off.
        settings.checkUpdateGPSLocation(true);
        awaitEvents(6);
        assertEquals("[pre true, failed true, pre false, failed false, pre false, failed false]", mEvents.toString());
        assertNull(settings.getGPSLocation());
    }

    /**
     * Returns a listener that records each of its three callbacks with its fromGPS flag.
     */
    private GPSLocationStateListener recorder() {
        return new GPSLocationStateListener() {
            @Override
            public void onGPSLocationPreGet(boolean fromGPS) {
                mEvents.add("pre " + fromGPS);
            }

            @Override
            public void onGPSLocationFailedObtain(boolean fromGPS) {
                mEvents.add("failed " + fromGPS);
            }

            @Override
            public void onGPSLocationObtained(boolean fromGPS) {
                mEvents.add("obtained " + fromGPS);
            }
        };
    }

    /**
     * Idles the main looper and sleeps 10 ms, up to 1000 times, until count events are recorded;
     * callbacks posted to the main thread run only while the looper is idled. The final equality
     * also fails if too many events arrive.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 1000 && mEvents.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, mEvents.size());
    }
}
