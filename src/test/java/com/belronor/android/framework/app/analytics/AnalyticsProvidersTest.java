/*
 * Checks three analytics back ends against the app. Omniture gets records from page, video and
 * article events. MoPub gets an app-open report when a session starts. Flurry gets the session,
 * pages, errors and crashes, read back from the frame file its SDK keeps in the app's files.
 * Opening MasterActivity starts the session and logs its first page, PRIVACY_POLICY. Flurry writes
 * asynchronously, so its checks poll with await.
 */
package com.belronor.android.framework.app.analytics;

import static org.junit.Assert.*;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.weather.ui.MasterActivity;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubConversionTracker;
import com.omniture.AppMeasurement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.belronor.android.weather.ui.ScreenTest.await;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsProvidersTest {

    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    /**
     * Records pile up across tests, so the Omniture test clears the list before counting.
     */
    private final List<Map<String, Object>> mTracked = AppMeasurement.getTracked();

    /**
     * Throws if nothing has been tracked yet.
     */
    private Map<String, Object> lastTracked() {
        return mTracked.get(mTracked.size() - 1);
    }

    /**
     * Whether the Flurry SDK has kept, for its next report, a frame holding the text.
     */
    private boolean flurryKept(String text) {
        // ISO-8859-1 maps each byte to one char, so the text is found whatever binary surrounds
        // it; a missing or unreadable file counts as not kept, letting await poll on.
        try {
            return new String(Files.readAllBytes(mApp.getFilesDir().toPath().resolve(".fstreaming/fInProgress/currentFile")),
                    StandardCharsets.ISO_8859_1).contains(text);
        } catch (IOException e) {
            return false;
        }
    }

    @Test
    public void omnitureTracksPagesVideosAndRssItemsWithMappedNamesAndMacros() {
        mTracked.clear();
        Robolectric.buildActivity(MasterActivity.class).setup();
        assertEquals(1, mTracked.size());
        // The page name stays the raw event while prop1 and prop2 get its mapped readable name;
        // eVar1 is empty here and carries the title for videos and articles below.
        Map<String, Object> page = lastTracked();
        assertEquals("PRIVACY_POLICY", page.get("pageName"));
        assertEquals("privacy policy", page.get("prop1"));
        assertEquals("privacy policy", page.get("prop2"));
        assertEquals(mApp.getAppName() + " Android", page.get("channel"));
        assertEquals("kxtxweather", page.get("account"));
        assertEquals(true, page.get("ssl"));
        assertNull(page.get("eVar1"));

        mApp.getAnalyticsProvider().onVideoPlayed("http://127.0.0.1/v.mp4", "Storm", 50);
        assertEquals("video", lastTracked().get("prop2"));
        assertEquals("Storm", lastTracked().get("eVar1"));
        mApp.getAnalyticsProvider().onRSSItemOpened("http://127.0.0.1/flood", "Flood");
        assertEquals("article", lastTracked().get("prop2"));
        assertEquals("Flood", lastTracked().get("eVar1"));

        // The count stays 3 (page, video, article): the app's configured provider adds no record
        // for AD_SERVED.
        mApp.getAnalyticsProvider().onPageOpen(AnalyticEvent.AD_SERVED, Navigator.NavigationAction.OPEN_VIA_PAGE);
        assertEquals(3, mTracked.size());

        ConfigParameters unmapped = new ConfigParameters();
        unmapped.put("prop1", "%%RAW_PAGE%%");
        // A provider configured with only the %%RAW_PAGE%% macro does record it, filling the macro
        // with the event's own name.
        new OmnitureAnalyticsProvider(unmapped, mApp).onPageOpen(AnalyticEvent.AD_SERVED, Navigator.NavigationAction.OPEN_VIA_PAGE);
        assertEquals("AD_SERVED", lastTracked().get("prop1"));
    }

    @Test
    public void aSessionStartReportsTheAppOpenToMoPub() {
        // MoPub's list also accumulates, so the check counts from its size before the session
        // starts.
        int reported = MoPubConversionTracker.getReported().size();
        Robolectric.buildActivity(MasterActivity.class).setup();
        assertEquals(reported + 1, MoPubConversionTracker.getReported().size());
        assertEquals(mApp.getPackageName(), MoPubConversionTracker.getReported().get(reported));
    }

    /**
     * In a sandbox of its own (the SDK instrumented), as the SDK starts once per sandbox: so it starts
     * with this test's app and keeps its frames in this app's files.
     */
    @Test
    @Config(instrumentedPackages = "com.flurry")
    public void flurryGetsTheSessionPagesErrorsAndCrashesWhichThenReachThePreviousHandler() throws Exception {
        // Both the test and the provider replace the default handler, so the original is saved and
        // put back in finally for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<Throwable>();
        try {
            Robolectric.buildActivity(MasterActivity.class).setup();
            assertTrue(FlurryAgent.isSessionActive());
            // Event names are kept Base64 encoded, so the expected text encodes the page name the
            // same way.
            await(() -> flurryKept("\"fl.event.name\":\"" + Base64.getEncoder().encodeToString("PRIVACY_POLICY".getBytes()) + "\""));

            // With a null throwable the error is kept under the name given as the first argument.
            mApp.getAnalyticsProvider().onError("WSIMapAuxiliaryFragment", "Raster", null);
            await(() -> flurryKept("\"fl.error.name\":\"WSIMapAuxiliaryFragment\""));

            // Set before the provider is built: its constructor installs a handler that reports to
            // Flurry and then hands the throwable to this one.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
            ConfigParameters parameters = new ConfigParameters();
            parameters.put("apiKey", "KXTXWEATHERANDROID01");
            new FlurryAnalyticsProvider(parameters, mApp);
            IllegalStateException crash = new IllegalStateException("boom");
            // The crash is kept with the exception class as its name and the thread name as its
            // message, and the same instance reaches the previous handler exactly once.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
            await(() -> flurryKept("\"fl.error.name\":\"java.lang.IllegalStateException\""));
            assertTrue(flurryKept("\"fl.error.message\":\"worker\""));
            assertEquals(1, passedOn.size());
            assertSame(crash, passedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
