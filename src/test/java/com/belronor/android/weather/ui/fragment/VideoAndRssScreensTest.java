/*
 * Robolectric tests for the video player, video headline, video playlist and RSS article screens.
 * They use ScreenTest's helpers and the test server, whose paths url builds. Playback is simulated
 * on Robolectric's VideoView and MediaPlayer shadows: a prepared MediaPlayer of a chosen length is
 * passed to the view's prepared listener and then to its completion listener, and the test checks
 * which path the view is given next. Analytics are checked through the last map recorded by
 * AppMeasurement. The RSS tests subscribe to the application's global RSS data provider with a
 * no-op listener subclass. A helper reads the arguments of the fragment that a tap navigated to.
 */
package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.rss.RSSContext;
import com.belronor.android.framework.app.rss.RSSDataType;
import com.belronor.android.framework.app.rss.RSSDataUpdatesListener;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ScreenTest;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.omniture.AppMeasurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoAndRssScreensTest extends ScreenTest {

    private ShadowVideoView video() {
        return shadowOf((VideoView) view(R.id.video_player));
    }

    private String url(String path) {
        return mServer.getUrl() + path;
    }

    /** The player prepares the video of the given length (ms; 0 = live) and plays it to its end. */
    private void playToEnd(int durationMs) throws Exception {
        // The prepared callback fires before completion, as with a real player. Idling afterwards
        // lets the screen react, for example by loading the next path.
        MediaPlayer player = prepared(durationMs);
        video().getOnPreparedListener().onPrepared(player);
        video().getOnCompletionListener().onCompletion(player);
        idle();
    }

    private static MediaPlayer prepared(int durationMs) throws Exception {
        // The path encodes the duration, so each length has its own media entry. MediaInfo takes
        // the duration and a preparation delay of 0, so prepare() finishes at once.
        String path = "/video/" + durationMs;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(path);
        player.prepare();
        return player;
    }

    /**
     * Returns the most recent tracked call; an empty list fails with an index exception.
     */
    private Map<String, Object> lastTracked() {
        List<Map<String, Object>> tracked = AppMeasurement.getTracked();
        return tracked.get(tracked.size() - 1);
    }

    /**
     * Takes keys and values in alternating order, all as strings. An odd count throws when it
     * reaches the missing value.
     */
    private Bundle arguments(String... keysAndValues) {
        Bundle b = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            b.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return b;
    }

    @Test
    public void watchVideoPlaysThePrerollThenTheContentAndReportsThePlay() throws Exception {
        // With an ad URL, the player starts on the preroll. With a date argument, the date line is
        // visible.
        Bundle b = arguments("param_video_url", url("/media/storm.mp4"), "param_ads_video_url", url("/ads/preroll"),
                "param_multi_graphic_headline_title", "Storm over the bay");
        b.putLong("param_multi_graphic_headline_date_time", 1765564200000L);
        open(DestinationEndPoint.VIDEO_PLAYER, b);
        assertEquals(url("/ads/preroll"), video().getVideoPath());
        assertEquals("Storm over the bay", ((TextView) view(R.id.video_title)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.video_date).getVisibility());

        // Finishing the 15-second ad moves to the content path in the START state. Finishing the
        // 60-second content reports the play with the title as eVar1 and "video" as prop2, and
        // with no live flag the live label stays hidden.
        playToEnd(15000);
        assertEquals(url("/media/storm.mp4"), video().getVideoPath());
        assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
        playToEnd(60000);
        assertEquals(View.GONE, view(R.id.video_live_label).getVisibility());
        assertEquals("Storm over the bay", lastTracked().get("eVar1"));
        assertEquals("video", lastTracked().get("prop2"));
    }

    @Test
    public void anEmptyUrlLeavesTheScreenAndAFailedAdGoesStraightToTheLiveContent() {
        // With an empty video URL, the player screen leaves at once: PRIVACY_POLICY is current and
        // no player view exists.
        open(DestinationEndPoint.VIDEO_PLAYER, arguments("param_video_url", ""));
        assertEquals(DestinationEndPoint.PRIVACY_POLICY, mActivity.getNavigator().getCurrentDestination());
        assertNull(view(R.id.video_player));

        // With the next ad request set to fail, the preroll is skipped and the content path is
        // loaded directly. The live flag shows the live label.
        AdsLoader.failNextRequest();
        Bundle b = arguments("param_video_url", url("/media/radar.m3u8"), "param_ads_video_url", url("/ads/preroll"));
        b.putBoolean("param_multi_graphic_headline_is_live", true);
        open(DestinationEndPoint.VIDEO_PLAYER, b);
        assertEquals(url("/media/radar.m3u8"), video().getVideoPath());
        assertEquals(View.VISIBLE, view(R.id.video_live_label).getVisibility());
    }

    @Test
    public void videoHeadlinePlaysWithItsDescriptionThatTheTitleCollapses() {
        open(DestinationEndPoint.VIDEO_HEADLINE, arguments("param_video_url", url("/media/snow.mp4"),
                "param_headline_details_title", "Snow", "param_headline_details_description", "Ten inches by noon"));
        assertEquals(url("/media/snow.mp4"), video().getVideoPath());
        assertEquals("Ten inches by noon", ((TextView) view(R.id.video_headline_description)).getText().toString());
        // Each tap on the title switches the description panel between VISIBLE and GONE.
        View panel = view(R.id.video_headline_description_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        view(R.id.video_headline_title).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        view(R.id.video_headline_title).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
    }

    @Test
    public void playlistListsTheFeedPlaysEachInTurnAndWrapsToTheFirstWithANewAd() throws Exception {
        open(DestinationEndPoint.MULTI_GRAPHIC_HEADLINE, arguments("param_multi_graphic_headline_mrss_url",
                url("/rss/videos"), "param_ads_video_url", url("/ads/preroll"), "param_multi_graphic_headline_title", "Videos"));
        // The feed arrives later, so the test waits for both rows. Row 1 then shows its length as
        // 0:45, which is 45 seconds.
        final ListView list = view(R.id.multi_graphic_headline_view);
        await(() -> list.getAdapter().getCount() == 2);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Snow tomorrow", ((TextView) row.findViewById(R.id.headline_item_title)).getText().toString());
        assertEquals("0:45", ((TextView) row.findViewById(R.id.headline_item_duration)).getText().toString());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.headline_item_icon)).getDrawable());
        assertEquals(url("/ads/preroll"), video().getVideoPath());

        // The playback chain is traced: preroll (15 s), then storm (125 s), then snow (45 s).
        // After snow the list wraps back to storm.
        playToEnd(15000);
        assertEquals(url("/media/storm.mp4"), video().getVideoPath());
        playToEnd(125000);
        assertEquals(url("/media/snow.mp4"), video().getVideoPath());
        playToEnd(45000);
        assertEquals(url("/media/storm.mp4"), video().getVideoPath());
        // Storm is prepared again and the view is suspended before the pause control is tapped.
        // The screen then loads the preroll path again.
        video().getOnPreparedListener().onPrepared(prepared(125000));
        ((VideoView) view(R.id.video_player)).suspend(); // the ended video no longer plays
        view(R.id.video_controller_pause).performClick();
        idle();
        assertEquals(url("/ads/preroll"), video().getVideoPath());

        // After that ad finishes, tapping row 1 plays snow directly.
        playToEnd(15000);
        list.performItemClick(list, 1, 0);
        assertEquals(url("/media/snow.mp4"), video().getVideoPath());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land")
    public void collapsingThePlaylistsDescriptionHidesAListTooShortForARowAndExpandingShowsIt() throws Exception {
        // On a screen 360 dp high in landscape, the first title tap hides the list and shows the
        // top margin view. The second tap shows the list again and hides the margin view.
        open(DestinationEndPoint.MULTI_GRAPHIC_HEADLINE, arguments("param_multi_graphic_headline_mrss_url",
                url("/rss/videos"), "param_multi_graphic_headline_title", "Videos", "param_multi_graphic_headline_description", "Storms"));
        final ListView list = view(R.id.multi_graphic_headline_view);
        await(() -> list.getAdapter().getCount() == 2);
        click(R.id.video_headline_title);
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.multi_graphic_headline_margin_view_top).getVisibility());
        click(R.id.video_headline_title);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, view(R.id.multi_graphic_headline_margin_view_top).getVisibility());
    }

    @Test
    public void aFailedFeedLeavesTheListEmptyAndAFailedVideoShowsItsErrorAndGoesOn() throws Exception {
        final List<RSSDataType> failed = new ArrayList<>();
        // The listener only records failures, so the test can wait for the /rss/none load to fail
        // before checking that the list is empty.
        mApp.getGlobalRSSDataProvider().registerListener(new Listener() {
            @Override
            public void onUpdateFailed(RSSDataType type) {
                failed.add(type);
            }
        });
        open(DestinationEndPoint.MULTI_GRAPHIC_HEADLINE, arguments("param_multi_graphic_headline_mrss_url", url("/rss/none")));
        await(() -> !failed.isEmpty());
        assertEquals(0, ((ListView) view(R.id.multi_graphic_headline_view)).getAdapter().getCount());

        // With no ad URL given, storm is the first path loaded. A player error then shows the
        // playback-error toast and moves on to snow.
        open(DestinationEndPoint.MULTI_GRAPHIC_HEADLINE, arguments("param_multi_graphic_headline_mrss_url", url("/rss/videos")));
        final ListView list = view(R.id.multi_graphic_headline_view);
        await(() -> list.getAdapter().getCount() == 2);
        assertEquals(url("/media/storm.mp4"), video().getVideoPath());
        video().getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        idle();
        assertEquals(mActivity.getString(R.string.video_playback_error), ShadowToast.getTextOfLatestToast());
        assertEquals(url("/media/snow.mp4"), video().getVideoPath());
    }

    @Test
    public void rssArticleLoadsInTheWebViewWithBackAndForwardAndIsReported() {
        Bundle b = arguments("rss_details_url", url("/news/winter.html"), "rss_details_title", "Winter is coming");
        open(DestinationEndPoint.RSS_DETAILS, b);
        // The article URL is loaded in the web view, and the view is reported with the title as
        // eVar1 and "article" as prop2.
        WebView web = view(R.id.rss_details_view);
        assertEquals(url("/news/winter.html"), shadowOf(web).getLastLoadedUrl());
        assertEquals("Winter is coming", ((TextView) view(R.id.detailed_rss_title)).getText().toString());
        assertEquals("Winter is coming", lastTracked().get("eVar1"));
        assertEquals("article", lastTracked().get("prop2"));

        // Two history entries are pushed so that back and forward have somewhere to go. Each
        // button then calls goBack or goForward once on the web view.
        shadowOf(web).pushEntryToHistory(url("/news/winter.html"));
        shadowOf(web).pushEntryToHistory(url("/news/snow.html"));
        view(R.id.tab_web_view_back_button).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        view(R.id.tab_web_view_forward_button).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
    }

    @Test
    public void aTappedRssItemOpensThePlayerOrTheArticleWithItsArguments() throws Exception {
        final List<RSSItem> items = new ArrayList<>();
        mApp.getGlobalRSSDataProvider().registerListener(new Listener() {
            @Override
            public void onUpdated(RSSDataType type, Map<RSSFeedConfigInfo, RSSFeed> rssData) {
                // Only one feed config is requested, so the first feed in the update is the only
                // one.
                items.addAll(rssData.values().iterator().next().getRssItems());
            }
        });
        // The MRSS_HEADLINE update is started directly on the provider with one feed URL, and the
        // test waits for its three items.
        mApp.getGlobalRSSDataProvider().updateRssData(RSSDataType.MRSS_HEADLINE,
                Collections.singleton(new RSSFeedConfigInfo.Builder().url(url("/rss/news")).build()));
        await(() -> items.size() == 3);
        // The context supplies the app, the activity as components provider, and no ad URL. Item 0
        // still gets an ad URL ending in ads/video, so that value does not come from getAdUrl.
        RSSContext context = new RSSContext() {
            public WSIApp getWSIApp() { return mApp; }
            public WSIAppComponentsProvider getComponentsProvider() { return mActivity; }
            public String getAdUrl() { return null; }
        };

        // Item 0 opens the video player as a live video titled "Radar live". Item 1, with a .jpg
        // URL, and item 2, an article page, both open the article screen with their own URL and
        // title.
        items.get(0).performInteraction(context);
        Bundle args = shownArguments(DestinationEndPoint.VIDEO_PLAYER);
        assertEquals(url("/media/radar.m3u8"), args.getString("param_video_url"));
        assertEquals("Radar live", args.getString("param_multi_graphic_headline_title"));
        assertTrue(args.getBoolean("param_multi_graphic_headline_is_live"));
        assertTrue(args.getString("param_ads_video_url").endsWith("ads/video"));

        items.get(1).performInteraction(context);
        args = shownArguments(DestinationEndPoint.RSS_DETAILS);
        assertEquals(url("/media/satellite.jpg"), args.getString("rss_details_url"));
        assertEquals("Satellite picture", args.getString("rss_details_title"));

        items.get(2).performInteraction(context);
        args = shownArguments(DestinationEndPoint.RSS_DETAILS);
        assertEquals(url("/news/winter.html"), args.getString("rss_details_url"));
        assertEquals("Winter is coming", args.getString("rss_details_title"));
    }

    /**
     * Idles so the navigation has run, checks the current destination, and takes the last fragment
     * in the support manager's list as the one just shown.
     */
    private Bundle shownArguments(DestinationEndPoint destination) {
        idle();
        assertEquals(destination, mActivity.getNavigator().getCurrentDestination());
        List<Fragment> fragments = mActivity.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1).getArguments();
    }

    /** Hears the RSS data provider; each test overrides what it waits for. */
    private static class Listener implements RSSDataUpdatesListener {
        /**
         * No test here overrides onPreUpdate.
         */
        public void onPreUpdate(RSSDataType type) {
        }

        public void onUpdated(RSSDataType type, Map<RSSFeedConfigInfo, RSSFeed> rssData) {
        }

        public void onUpdateFailed(RSSDataType type) {
        }
    }
}
