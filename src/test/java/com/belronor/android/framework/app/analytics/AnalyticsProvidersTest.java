package com.belronor.android.framework.app.analytics;

import static org.junit.Assert.*;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.ConfigParameters;
import com.belronor.android.weather.ui.MasterActivity;
import com.mopub.mobileads.MoPubConversionTracker;
import com.omniture.AppMeasurement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsProvidersTest {

    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    private final List<Map<String, Object>> mTracked = AppMeasurement.getTracked();

    private Map<String, Object> lastTracked() {
        return mTracked.get(mTracked.size() - 1);
    }

    @Test
    public void omnitureTracksPagesVideosAndRssItemsWithMappedNamesAndMacros() {
        mTracked.clear();
        Robolectric.buildActivity(MasterActivity.class).setup();
        assertEquals(1, mTracked.size());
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

        mApp.getAnalyticsProvider().onPageOpen(AnalyticEvent.AD_SERVED, Navigator.NavigationAction.OPEN_VIA_PAGE);
        assertEquals(3, mTracked.size());
        assertEquals("page AD_SERVED OPEN_VIA_PAGE", ShadowLog.getLogsForTag("Flurry").get(ShadowLog.getLogsForTag("Flurry").size() - 1).msg);
    }

    @Test
    public void aSessionStartReportsTheAppOpenToMoPub() {
        int reported = MoPubConversionTracker.getReported().size();
        Robolectric.buildActivity(MasterActivity.class).setup();
        assertEquals(reported + 1, MoPubConversionTracker.getReported().size());
        assertEquals(mApp.getPackageName(), MoPubConversionTracker.getReported().get(reported));
    }

    @Test
    public void aCrashIsReportedToFlurryThenPassedToThePreviousHandler() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new ArrayList<Throwable>();
        try {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
            new FlurryAnalyticsProvider(new ConfigParameters(), mApp);
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);

            List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Flurry");
            ShadowLog.LogItem report = logs.get(logs.size() - 1);
            assertEquals("error java.lang.IllegalStateException: worker", report.msg);
            assertSame(crash, report.throwable);
            assertEquals(1, passedOn.size());
            assertSame(crash, passedOn.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
