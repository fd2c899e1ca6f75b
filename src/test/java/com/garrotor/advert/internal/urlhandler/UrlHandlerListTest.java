/*
 * Checks that UrlHandlerList offers each URL to its handlers in the order they were added. The
 * handler that takes the URL starts one activity and calls the close listener.
 */
package com.garrotor.advert.internal.urlhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlHandlerListTest {

	@Test
	public void urlsGoToTheFirstHandlerThatTakesThem() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] closes = new int[1];
		UrlHandler.CloseListener listener = new UrlHandler.CloseListener() {
			@Override
			public void onClose() {
				closes[0]++;
			}
		};
		UrlHandlerList list = new UrlHandlerList();
		list.addHandler(new TelUrlHandler(activity, listener));
		list.addHandler(new SmsUrlHandler(activity, listener));
		list.addHandler(new BrowserUrlHandler(activity, listener));

		String[][] cases = {
				{"tel:5551234", Intent.ACTION_DIAL},
				{"sms:5551234", Intent.ACTION_SENDTO},
				{"smsto:5551234", Intent.ACTION_SENDTO},
				{"http://example.com/ad?id=1", Intent.ACTION_VIEW},
		};
		// Each URL must start exactly one activity with the expected action and the URL as its
		// data; the close count shows every handled URL also closed.
		for (String[] c : cases) {
			assertTrue(list.dispatchUrl(c[0]));
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(c[1], started.getAction());
			assertEquals(Uri.parse(c[0]), started.getData());
			assertNull(shadowOf(activity).getNextStartedActivity());
		}
		assertEquals(cases.length, closes[0]);

		UrlHandlerList noBrowser = new UrlHandlerList();
		// A list holding only a tel handler, built without a listener, refuses an sms URL and
		// starts nothing.
		noBrowser.addHandler(new TelUrlHandler(activity));
		assertFalse(noBrowser.dispatchUrl("sms:5551234"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
