/*
 * Drives geofencing end to end under Robolectric. Turning the setting on or off starts or stops
 * the background service, and the service loads regions from a local HTTP server. Simulated GPS
 * fixes record enter and exit events, and dispatch tasks post those events back to the server.
 * Robolectric does not run started services here, so deliverServiceIntents and await do that job,
 * pumping queued intents and the main looper until a condition holds. The shared service
 * controller and the region store singleton are torn down after each test so no state carries
 * over.
 */
package com.garrotor.advert.geofence;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;

import com.garrotor.advert.internal.RequestSender;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GeofencingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Created lazily by deliverServiceIntents on the first background-service intent; tearDown and
     * the enable and disable test depend on it being null when no service was built.
     */
    private ServiceController<GeofenceBackgroundService> controller;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server, and RequestSender sends everything to its /geofence path
        // until a test switches to /nowhere to force a failure.
        server = StandInServer.start();
        RequestSender.setServerUrl(server.getUrl() + "/geofence");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            // Sends the stop action and waits for the service to call stopSelf before destroying
            // it, so the service's own shutdown path runs.
            controller.get().onStartCommand(new Intent("stop"), 0, 99);
            await(() -> shadowOf(controller.get()).isStoppedBySelf());
            controller.destroy();
        }
        // lets the tasks still under way end before the next test
        for (int round = 0; round < 3; round++) {
            CountDownLatch done = new CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one after another, so this countDown runs only after
            // every task queued before it. Idling the main looper then delivers their results.
            // Repeating the round lets work queued by those callbacks drain too.
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        // GeofenceRegionStore keeps a static instance. Reflection closes it and clears the field,
        // so the next test's getInstance builds a fresh store instead of seeing this test's
        // regions and events.
        Field instance = GeofenceRegionStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((GeofenceRegionStore) instance.get(null)).close();
            instance.set(null, null);
        }
    }

    @Test
    public void enablingStartsTheServiceDisablingStopsItAndBootRestartsItOnlyIfEnabled() throws Exception {
        // With geofencing never enabled, the boot receiver must start nothing.
        boot();
        assertNull(shadowOf(app).getNextStartedService());

        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        // Peeking leaves the start intent queued, so deliverServiceIntents can still run it on the
        // service.
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals(GeofenceBackgroundService.class.getName(), start.getComponent().getClassName());
        assertEquals("start", start.getAction());
        deliverServiceIntents();
        assertTrue(GeofenceBackgroundService.isRunning());

        GeofenceSettings.setActiveGeofencingEnabled(app, false);
        assertEquals("stop", shadowOf(app).peekNextStartedService().getAction());
        deliverServiceIntents();
        // The service stops itself on the stop action. The controller is then destroyed and
        // cleared, so tearDown skips it and a later start builds a new service.
        await(() -> shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();
        controller = null;
        assertFalse(GeofenceBackgroundService.isRunning());
        await(() -> serverEvents().contains("enable") && serverEvents().contains("disable"));

        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        // Clearing the queued start mimics a restart before the service ran. The start seen after
        // boot can then only come from the boot receiver reading the stored setting.
        shadowOf(app).clearStartedServices(); // the device restarts before the service runs
        boot();
        assertEquals("start", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void serviceRegistersTheHundredNearestRegionsFromTheServer() throws Exception {
        Location here = startGeofencing();
        GeofenceRegionStore store = GeofenceRegionStore.getInstance(app);
        // The store is expected to hold 110 regions and one beacon from the server's answer near
        // the fix, and 100 of those regions are monitored.
        assertEquals(110, store.getAllRegions().size()); // the server's other cities are too far
        assertEquals(1, store.getBeacons().size());
        // Finds the farthest monitored region from the fix, then checks that each of the 10
        // unmonitored regions is at least that far away, which is what keeping the nearest 100
        // means.
        float farthestMonitored = 0;
        for (GeofenceRegion region : store.getMonitoredRegions()) {
            farthestMonitored = Math.max(farthestMonitored, distance(here, region));
        }
        List<GeofenceRegion> inactive = store.getUnmonitoredRegions();
        assertEquals(10, inactive.size());
        for (GeofenceRegion region : inactive) {
            assertTrue(distance(here, region) >= farthestMonitored);
        }
    }

    @Test
    public void enterAndExitAreRecordedAndDispatchDeletesThemOnlyWhenTheServerTakesThem() throws Exception {
        startGeofencing();
        fix(42.335, -71.084); // region 12's centre
        // The first fix lies inside region 12 and this one outside it, so the store should record
        // an enter and then an exit for id 12.
        fix(42.3375, -71.081);
        await(() -> storedEvents().contains("enter 12") && storedEvents().contains("exit 12"));

        // A path the server does not serve makes dispatch fail. The log line and the events still
        // in the store show that a failed post keeps events for later.
        RequestSender.setServerUrl(server.getUrl() + "/nowhere");
        new EventsDispatchTask(app).execute();
        await(() -> ShadowLog.getLogsForTag("AdLibrary").stream().anyMatch(log -> log.msg.contains("kept for the next dispatch")));
        assertTrue(storedEvents().contains("enter 12"));

        // Back on the working path, a successful dispatch empties the store, and the server now
        // holds both events.
        RequestSender.setServerUrl(server.getUrl() + "/geofence");
        new EventsDispatchTask(app).execute();
        await(() -> storedEvents().isEmpty());
        assertTrue(serverEvents().contains("enter 12"));
        assertTrue(serverEvents().contains("exit 12"));
    }

    @Test
    public void debugBinderListsRegionsAndForcesUpdateAndDispatch() throws Exception {
        startGeofencing();
        // Without the debugmode extra onBind returns null. With it, onBind returns the binder that
        // exposes region lists and manual triggers.
        assertNull(controller.get().onBind(new Intent()));
        GeofenceBackgroundServiceBinder binder =
                (GeofenceBackgroundServiceBinder) controller.get().onBind(new Intent().putExtra("debugmode", true));
        assertEquals(100, binder.getMonitoredRegions().size());
        assertEquals(10, binder.getInactiveRegions().size());

        // Moving the fix and forcing an update runs a new query around the new location, where two
        // regions are expected to be monitored and none inactive.
        fix(40.73, -74.0);
        binder.update();
        await(() -> binder.getMonitoredRegions().size() == 2 && binder.getInactiveRegions().isEmpty());
        // The update records an end event for id 1, and the forced dispatch must deliver it
        // together with a start event for id 201.
        await(() -> storedEvents().contains("end 1"));
        binder.postEventsToServer();
        await(() -> serverEvents().contains("end 1") && serverEvents().contains("start 201"));
    }

    @Test
    public void limitAdTrackingKeepsGeofencingOff() {
        // With limit ad tracking set, enabling is refused: the setting reads back false and no
        // service start is queued.
        GeofenceSettings.setActiveGeofencingLAT(app, true);
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        assertFalse(GeofenceSettings.isActiveGeofencingEnabled(app));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void requeriedRegionsStayMonitoredAndAFailedQueryLeavesTheStoreAlone() throws Exception {
        GeofenceRegionStore store = GeofenceRegionStore.getInstance(app);
        GeofenceRegion a = new GeofenceRegion("a", "A", 42.1, -71.1, 120.5f, 1, 3600);
        GeofenceRegion b = new GeofenceRegion("b", "B", 42.2, -71.2, 80f, 2, 3600);
        // This id contains a single quote, and the later assertions need it to come back from the
        // store unchanged.
        GeofenceRegion c = new GeofenceRegion("O'c", "C", 42.3, -71.3, 50f, 3, 3600);
        store.replaceRegionsAndBeacons(Arrays.<Object>asList(a, b));
        store.setMonitoredRegions(new String[] {"a", "b"});
        // Replacing {a, b} with {a, c} keeps a monitored because it is still present, drops b, and
        // leaves the new c unmonitored.
        store.replaceRegionsAndBeacons(Arrays.<Object>asList(a, c));
        assertEquals(Arrays.asList(a), store.getMonitoredRegions());
        assertEquals(Arrays.asList(c), store.getUnmonitoredRegions());

        // With the query path unreachable, the callback must report a failure and never a result,
        // and the store must keep the two regions it held before.
        RequestSender.setServerUrl(server.getUrl() + "/nowhere");
        Exception[] failure = new Exception[1];
        new QueryTask(app, fix(42.3, -71.3), new QueryCallback() {
            @Override
            public void onQueryResult(List<Object> regions) {
                fail("the server did not answer regions");
            }

            @Override
            public void onQueryFailed(Exception error) {
                failure[0] = error;
            }
        }).execute();
        await(() -> failure[0] != null);
        assertEquals(2, store.getAllRegions().size());
    }

    private Location startGeofencing() throws Exception {
        Location here = fix(42.3325, -71.087); // between the circles, by the grid's corner
        GeofenceSettings.setActiveGeofencingEnabled(app, true);
        // Waiting for exactly 100 monitored regions means the first query and registration have
        // finished before the test goes on.
        await(() -> GeofenceRegionStore.getInstance(app).getMonitoredRegions().size() == 100);
        return here;
    }

    /**
     * Feeds a GPS fix through the shadow LocationManager and idles the main looper so listeners
     * registered there get it before this returns.
     */
    private Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    private static float distance(Location from, GeofenceRegion to) {
        float[] result = new float[1];
        // Location.distanceBetween writes the distance in metres into the first element of the
        // array.
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), to.getLatitude(), to.getLongitude(), result);
        return result[0];
    }

    /** Plays the system's part: tells the receivers that the manifest declares for boot. */
    private void boot() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        // Exactly one manifest receiver must answer boot. It is instantiated by name and called
        // directly with the boot intent.
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, boot);
    }

    /** Plays the system's part: runs the services that were started. */
    private void deliverServiceIntents() {
        Intent intent;
        // Drains every queued start. Transition-service intents are handled at once on a fresh
        // IntentService, and all others go to the single shared background service, which is
        // created on first use.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(GeofenceTransitionService.class.getName())) {
                Robolectric.buildIntentService(GeofenceTransitionService.class, intent).create().get().onHandleIntent(intent);
            } else {
                if (controller == null) {
                    controller = Robolectric.buildService(GeofenceBackgroundService.class).create();
                }
                controller.get().onStartCommand(intent, 0, 1);
            }
        }
    }

    /**
     * Polls up to 1000 times, 10 ms apart, running started services and the main looper each round
     * so background results can arrive. Fails the test if the condition never holds.
     */
    private void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            deliverServiceIntents();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    private static List<String> describe(Iterable<JSONObject> events) {
        List<String> described = new ArrayList<String>();
        for (JSONObject event : events) {
            // Reduces each event to its type plus its integer id when it has one, so an enter
            // event for region 12 becomes "enter 12" for contains checks.
            described.add(event.optString("type") + (event.has("id") ? " " + event.optInt("id") : ""));
        }
        return described;
    }

    private List<String> storedEvents() {
        // These are the events still held in the store; a successful dispatch removes them.
        return describe(GeofenceRegionStore.getInstance(app).getEvents().values());
    }

    private List<String> serverEvents() {
        return describe(server.getGeofenceEvents());
    }
}
