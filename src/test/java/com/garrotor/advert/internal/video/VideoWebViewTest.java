/*
 * Checks VideoWebView and VideoChromeClient. A video view offered by the WebView is shown full
 * screen in a newly started AdActivity. Back, playback completion, release or a second offer end
 * full screen, which notifies the listener and runs the hide callback. The test class is the
 * FullscreenListener and logs enter and exit into events, while hidden counts hide callbacks.
 * Other tests cover host pause and resume, release, popup windows routed to a UrlInterceptor or
 * the parent, and JavaScript dialogs.
 */
package com.garrotor.advert.internal.video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.garrotor.advert.AdActivity;
import com.garrotor.advert.internal.UrlInterceptor;
import com.garrotor.advert.internal.WebViewClientProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoWebViewTest implements FullscreenListener {
	/**
	 * JUnit builds a new instance for each test, so every test starts with its own host, web view,
	 * client and empty event log.
	 */
	private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
	private final VideoWebView webView = new VideoWebView(host);
	private final VideoChromeClient chrome = new VideoChromeClient(webView);
	private final List<String> events = new ArrayList<String>();
	private int hidden;

	@Override
	public void onEnterFullscreen() {
		events.add("enter");
	}

	@Override
	public void onExitFullscreen() {
		events.add("exit");
	}

	/** Offers a video view as the WebView does and opens the activity that it starts. */
	private ActivityController<AdActivity> showVideo(FrameLayout video) {
		// The hide callback only counts its calls, so tests can check that it runs exactly once
		// when full screen ends.
		chrome.onShowCustomView(video, () -> hidden++);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(AdActivity.class.getName(), started.getComponent().getClassName());
		// The started intent is run through setup so the activity takes the video into its layout.
		return Robolectric.buildActivity(AdActivity.class, started).setup();
	}

	@Test
	public void offeredVideoPlaysFullScreenUntilBackCompletionOrRelease() {
		webView.setWebChromeClient(chrome);
		chrome.addFullscreenListener(this);
		FrameLayout video = new FrameLayout(host);
		ActivityController<AdActivity> screen = showVideo(video);

		// The video sits in a black container that belongs to the new activity.
		FrameLayout container = (FrameLayout) video.getParent();
		assertSame(screen.get(), container.getContext());
		assertEquals(Color.BLACK, ((ColorDrawable) container.getBackground()).getColor());
		assertTrue(chrome.isFullscreen());
		assertEquals("[enter]", events.toString());
		// While full screen the web view ignores a host pause, and its context hands out the
		// AdActivity's window manager until full screen ends.
		webView.onHostPaused(false);
		assertFalse(webView.isPaused());
		assertSame(screen.get().getWindowManager(), webView.getContext().getSystemService(Context.WINDOW_SERVICE));

		// Back finishes the activity. Once it is destroyed, full screen ends, the video is
		// detached, exit is reported and the hide callback has run once.
		screen.get().onBackPressed();
		assertTrue(screen.get().isFinishing());
		screen.pause().stop().destroy();
		assertFalse(chrome.isFullscreen());
		assertNull(video.getParent());
		assertEquals("[enter, exit]", events.toString());
		assertEquals(1, hidden);
		assertSame(host.getWindowManager(), webView.getContext().getSystemService(Context.WINDOW_SERVICE));

		screen = showVideo(video);
		// Playback completion also finishes the activity; after that, a host pause does pause the
		// web view.
		chrome.getCompletionListener().onCompletion(null);
		assertTrue(screen.get().isFinishing());
		screen.pause();
		assertFalse(chrome.isFullscreen());
		assertEquals("[enter, exit, enter, exit]", events.toString());
		webView.onHostPaused(false);
		assertTrue(webView.isPaused());

		screen = showVideo(video);
		// releaseVideo detaches the video and finishes the activity right away.
		chrome.releaseVideo();
		assertNull(video.getParent());
		assertTrue(screen.get().isFinishing());
		assertFalse(chrome.isFullscreen());
	}

	@Test
	public void refusedOrRepeatedShowLeavesNothingFullScreen() {
		webView.setWebChromeClient(chrome);
		chrome.addFullscreenListener(this);
		// A plain View rather than a FrameLayout is refused: no activity starts and no event is
		// logged.
		chrome.onShowCustomView(new View(host), () -> hidden++);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(chrome.isFullscreen());
		assertEquals("[]", events.toString());

		ActivityController<AdActivity> screen = showVideo(new FrameLayout(host));
		// A second offer while a video is shown ends the current session instead of showing the
		// new view.
		chrome.onShowCustomView(new FrameLayout(host), () -> hidden++);
		assertFalse(chrome.isFullscreen());
		assertEquals("[enter, exit]", events.toString());
		assertEquals(1, hidden);
		assertTrue(screen.get().isFinishing());
		webView.onHostPaused(false);
		assertTrue(webView.isPaused());
	}

	@Test
	public void hostLifecycleReachesTheWebView() {
		webView.setWebChromeClient(chrome);
		FrameLayout parent = new FrameLayout(host);
		parent.addView(webView);

		// Resume before any pause does not reach WebView.onResume; after a pause it does.
		webView.onHostResumed();
		assertFalse(shadowOf(webView).wasOnResumeCalled());
		webView.onHostPaused(false);
		assertTrue(shadowOf(webView).wasOnPauseCalled());
		webView.onHostResumed();
		assertTrue(shadowOf(webView).wasOnResumeCalled());
		assertFalse(webView.isPaused());
		assertFalse(webView.isDestroyed());

		// release destroys the WebView and removes it from its parent.
		webView.release();
		assertTrue(shadowOf(webView).wasDestroyCalled());
		assertTrue(webView.isDestroyed());
		assertNull(webView.getParent());
	}

	/** An ad web view as a library user writes it: its client can take URLs itself. */
	static class AdWebView extends VideoWebView implements WebViewClientProvider {
		AdWebView(Activity activity) {
			super(activity);
		}
	}

	@Test
	public void popupUrlsGoToTheInterceptorElseTheParentAndDialogsAreCancelled() {
		AdWebView parent = new AdWebView(host);
		VideoChromeClient parentChrome = new VideoChromeClient(parent);
		final List<String> offered = new ArrayList<String>();
		// The interceptor records each URL offered and takes only tel: URLs.
		class Client extends VideoWebViewClient implements UrlInterceptor {
			@Override
			public boolean interceptUrl(WebView view, String url) {
				offered.add(url);
				return url.startsWith("tel:");
			}
		}
		parent.setWebViewClient(new Client());

		for (String url : new String[] {"tel:5551234", "http://example.com/landing"}) {
			// onCreateWindow fills the transport with a popup whose client hands over the URL and
			// destroys the popup. An intercepted URL stops there, and any other URL loads in the
			// parent.
			Message message = new Handler(Looper.getMainLooper()).obtainMessage();
			message.obj = parent.new WebViewTransport();
			assertTrue(parentChrome.onCreateWindow(parent, false, true, message));
			WebView popup = ((WebView.WebViewTransport) message.obj).getWebView();
			assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, url));
			assertTrue(shadowOf(popup).wasDestroyCalled());
			assertEquals(url.startsWith("tel:") ? null : url, shadowOf(parent).getLastLoadedUrl());
		}
		assertEquals("[tel:5551234, http://example.com/landing]", offered.toString());

		// Alert, confirm and prompt are each answered by cancelling them, and each handler returns
		// true.
		JsResult alert = new JsResult(null), confirm = new JsResult(null);
		JsPromptResult prompt = new JsPromptResult(null);
		assertTrue(parentChrome.onJsAlert(parent, "about:blank", "hi", alert));
		assertTrue(parentChrome.onJsConfirm(parent, "about:blank", "ok?", confirm));
		assertTrue(parentChrome.onJsPrompt(parent, "about:blank", "name?", "", prompt));
		for (JsResult result : new JsResult[] {alert, confirm, prompt}) {
			assertTrue(shadowOf(result).wasCancelled());
		}
	}
}
