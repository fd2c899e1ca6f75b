/*
 * Drives AdProviderBuilder against a real AdViewController in a Robolectric activity. Each test
 * checks which ad view lands in the holder, which analytics events are reported, and how the
 * provider returned by build passes pause, resume, destroy and deactivate on. A test builds a
 * provider from a page's advertising settings, then advances the main looper's clock with idle so
 * queued loads, fallbacks and refreshes run. Events are collected in arrival order as strings such
 * as "AD_SERVED AdMobAdProvider PRIVACY_POLICY".
 */
package com.belronor.android.framework.app.advertising;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.analytics.IAnalyticsProvider;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;
import com.google.android.gms.ads.AdServer;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.millennialmedia.android.MMAdView;
import com.stepleaderdigital.reveal.Reveal;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewControllerTest {

    private final MasterActivity mActivity = Robolectric.buildActivity(MasterActivity.class).setup().get();
    private final List<String> mEvents = new ArrayList<String>();
    /**
     * Records every analytics call by joining its first argument with the String array passed
     * second, and returns null; an AD_SERVED call from AdMob on the privacy page becomes
     * "AD_SERVED AdMobAdProvider PRIVACY_POLICY".
     */
    private final IAnalyticsProvider mAnalytics = (IAnalyticsProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{IAnalyticsProvider.class}, (proxy, method, args) -> {
                mEvents.add(args[0] + " " + String.join(" ", (String[]) args[1]));
                return null;
            });
    private final FrameLayout mHolder = new FrameLayout(mActivity);
    private final AdViewController mController = new AdViewController(mHolder, mActivity, mActivity.getNavigator(), mAnalytics);

    {
        // Runs after the field initializers, so the controller already exists; the holder is
        // attached at full width and wrapped height (-1 and -2 are MATCH_PARENT and WRAP_CONTENT).
        mActivity.addContentView(mHolder, new ViewGroup.LayoutParams(-1, -2));
    }

    /**
     * The page index picks the network under test: 0 is AdMob with a Verve fallback, 1 a DTB bid
     * before Ad Manager, 2 Millennial.
     */
    private Advertising pageAd(int page) {
        return ((WSIApp) mActivity.getApplication()).getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getPagesConfiguration().getPagesConfiguration().get(page).getPageAdvertising();
    }

    /**
     * Moves the main looper's clock on by millis and runs what falls due, so idle(0) runs only
     * tasks already posted for now.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adMobServesWithRevealPersonasOpensAndFollowsPauseAndResume() {
        Reveal.getInstance().addPersona("runner");
        Reveal.getInstance().addPersona("commuter");
        AdViewController.AdProvider provider = AdProviderBuilder.build(pageAd(0), mController);
        // The AdMob view appears only once posted work runs; the reveal extra joins the personas
        // with commas in the order they were added.
        idle(0);
        AdView view = (AdView) mHolder.getChildAt(0);
        assertEquals("admob/home", view.getAdUnitId());
        assertEquals("ffffff", view.getLastRequest().getNetworkExtrasBundle().getString("color_bg"));
        assertEquals("runner,commuter", view.getLastRequest().getNetworkExtrasBundle().getString("reveal"));
        view.performClick();
        assertEquals(Arrays.asList("AD_SERVED AdMobAdProvider PRIVACY_POLICY", "AD_OPENED AdMobAdProvider PRIVACY_POLICY"), mEvents);

        // Destroy both destroys the view and removes it from the holder.
        provider.onPause();
        assertTrue(view.isPaused());
        provider.onResume();
        assertFalse(view.isPaused());
        provider.onDestroy();
        assertTrue(view.isDestroyed());
        assertEquals(0, mHolder.getChildCount());
    }

    @Test
    public void aFailedAdMobFallsBackToVerveWhichTheScreenStillPausesAndDeactivates() {
        AdServer.failNextRequest();
        AdViewController.AdProvider provider = AdProviderBuilder.build(pageAd(0), mController);
        idle(0);
        // The failure is reported before the fallback serves, and only one child remains, so the
        // AdMob view has left and the returned provider now drives the Verve view.
        assertEquals(Arrays.asList("AD_FAILED AdMobAdProvider PRIVACY_POLICY", "AD_SERVED VerveAdProvider PRIVACY_POLICY"), mEvents);
        assertEquals(1, mHolder.getChildCount());
        com.garrotor.advert.AdView verve = (com.garrotor.advert.AdView) mHolder.getChildAt(0);

        provider.onPause();
        assertTrue(verve.isPaused());
        provider.onResume();
        assertFalse(verve.isPaused());
        provider.onDestroy();
        assertEquals(0, mHolder.getChildCount());

        // Building the fallback alone with a failing request reports only AD_FAILED, as it has no
        // fallback of its own, and its view stays in the holder.
        com.garrotor.advert.AdView.failNextRequest();
        mEvents.clear();
        AdProviderBuilder.build(pageAd(0).getFallback(), mController);
        idle(0);
        assertEquals(Arrays.asList("AD_FAILED VerveAdProvider PRIVACY_POLICY"), mEvents);
        assertTrue(mHolder.getChildAt(0) instanceof com.garrotor.advert.AdView);
    }

    @Test
    public void dtbBidsThenLoadsTheAdManagerBannerWithOrWithoutTheBid() {
        AdProviderBuilder.build(pageAd(1), mController);
        // Nothing is added until the bid's outcome is delivered on the looper.
        assertEquals(0, mHolder.getChildCount());
        idle(0);
        PublisherAdView view = (PublisherAdView) mHolder.getChildAt(0);
        assertEquals("admanager/hourly", view.getAdUnitId());
        assertEquals("slot-hourly", view.getLastPublisherRequest().getCustomTargeting().getString("amzn_slot"));
        assertEquals("hourly", view.getLastPublisherRequest().getCustomTargeting().getString("tag"));

        // A failed bid still loads the banner, without amzn_slot but with the page's tag; a fresh
        // holder keeps child 0 the new view.
        com.amazon.device.ads.DTBAdLoader.failNextRequest();
        FrameLayout holder = new FrameLayout(mActivity);
        AdProviderBuilder.build(pageAd(1), new AdViewController(holder, mActivity, mActivity.getNavigator(), mAnalytics));
        idle(0);
        PublisherAdView plain = (PublisherAdView) holder.getChildAt(0);
        assertNull(plain.getLastPublisherRequest().getCustomTargeting().getString("amzn_slot"));
        assertEquals("hourly", plain.getLastPublisherRequest().getCustomTargeting().getString("tag"));
    }

    @Test
    public void millennialRefreshesAfterFourSecondsThenEveryMinuteUntilDeactivated() {
        AdViewController.AdProvider provider = AdProviderBuilder.build(pageAd(2), mController);
        // The Millennial view is added at once, before any looper work, with the shared ad view
        // id.
        MMAdView view = (MMAdView) mHolder.getChildAt(0);
        assertEquals(R.id.ad_view_id, view.getId());
        // Clock trace: loads are reported at 0 s, 4 s and 60 s; the click adds AD_OPENED at once,
        // and the failed request at 120 s adds AD_FAILED, five events in all.
        idle(0);
        assertEquals(1, mEvents.size());
        idle(4000);
        assertEquals(2, mEvents.size());
        idle(56000);
        assertEquals(3, mEvents.size());
        view.performClick();
        MMAdView.failNextRequest();
        idle(60000);
        assertEquals(Arrays.asList("AD_SERVED MillennialAdProvider PRIVACY_POLICY", "AD_SERVED MillennialAdProvider PRIVACY_POLICY",
                "AD_SERVED MillennialAdProvider PRIVACY_POLICY", "AD_OPENED MillennialAdProvider PRIVACY_POLICY",
                "AD_FAILED MillennialAdProvider PRIVACY_POLICY"), mEvents);

        // Deactivating removes the view and stops refreshing: two more minutes add no event.
        provider.deactivate();
        assertEquals(0, mHolder.getChildCount());
        idle(120000);
        assertEquals(5, mEvents.size());
    }

    @Test
    public void anAdThatCannotBeCreatedGivesWayToItsFallback() {
        // The fallback chain is read at build time: the unknown type and the empty-id entry both
        // fail, so build returns null; once the second entry gains a fallback, the same call goes
        // two steps down and returns a Verve provider whose view is in the holder.
        Advertising unknown = new Advertising("NOPE", "x");
        Advertising noId = new Advertising("VERVE", "");
        unknown.setFallback(noId);
        assertNull(AdProviderBuilder.build(unknown, mController));
        noId.setFallback(new Advertising("verve", "weather"));
        assertTrue(AdProviderBuilder.build(unknown, mController) instanceof VerveAdProvider);
        assertEquals(1, mHolder.getChildCount());
    }
}
