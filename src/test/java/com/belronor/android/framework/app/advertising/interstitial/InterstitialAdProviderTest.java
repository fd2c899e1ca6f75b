/*
 * Loads, shows and closes interstitials through AbstractInterstitialAdProvider, advancing the main
 * looper by whole seconds to time the reload after a close. The AdMob provider comes from the
 * app's advertising settings and loads without being asked. The Ad Manager one built by
 * InterstitialAdProviderType.DFP needs loadAd first.
 */
package com.belronor.android.framework.app.advertising.interstitial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdProviderTest {

    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();

    private static void idle(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * An ad can't be shown before the looper delivers it and can be shown once; after the close no
     * ad exists until exactly secondsToReload pass, e.g. none at 29 s and one at 30 s for the
     * configured AdMob delay.
     */
    private static void loadShowCloseAndReload(AbstractInterstitialAdProvider ad, int secondsToReload,
                                               Class<? extends InterstitialAd> shown) {
        assertFalse(ad.showAd());
        idle(0);
        assertTrue(ad.showAd());
        assertEquals(shown, InterstitialAd.getShown().getClass());
        assertFalse(ad.showAd());
        InterstitialAd.closeShown();
        idle(secondsToReload - 1);
        assertFalse(ad.isAdExist());
        idle(1);
        assertTrue(ad.isAdExist());
    }

    @Test
    public void configuredAdMobAndAdManagerInterstitialsLoadShowAndReloadAfterClose() {
        AbstractInterstitialAdProvider adMob = AbstractInterstitialAdProvider.create(mApp,
                mApp.getSettingsManager().getSettings(WSIAppAdvertisingSettings.class));
        assertTrue(adMob instanceof InterstitialAdMobAdProvider);
        loadShowCloseAndReload(adMob, 30, InterstitialAd.class);

        AbstractInterstitialAdProvider adManager = InterstitialAdProviderType.DFP.createProvider(mApp, "admanager/x", 5);
        adManager.loadAd();
        loadShowCloseAndReload(adManager, 5, PublisherInterstitialAd.class);
    }
}
