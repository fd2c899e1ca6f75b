/*
 * Checks that the MRAID property classes read JSON and write it back. Fields missing from the
 * input keep earlier or default values, and bad input raises MraidException or
 * IllegalArgumentException. It also checks that CalendarEvent and RecurrenceRule turn a calendar
 * description into an insert intent carrying an RRULE string.
 */
package com.garrotor.advert.internal.mraid;

import static org.junit.Assert.*;

import android.content.Intent;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.garrotor.advert.internal.MraidException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MraidPropertiesTest {

	@Test
	public void propertiesAreReadFromJsonAndWrittenBack() throws Exception {
		ExpandProperties expand = new ExpandProperties(320, 50, null);
		// Only useCustomClose is set, so the size stays at the constructor's 320 by 50 and
		// isDefaultSize holds until a width and height arrive.
		expand.fromJson("{\"useCustomClose\":true}");
		assertTrue(expand.isDefaultSize());
		expand.fromJson("{\"width\":300,\"height\":250}");
		assertFalse(expand.isDefaultSize());
		JSONObject expandJson = new JSONObject(expand.toJson());
		assertEquals(300, expandJson.getInt("width"));
		assertTrue(expandJson.getBoolean("useCustomClose"));
		// isModal comes out true even though no input set it.
		assertTrue(expandJson.getBoolean("isModal"));

		ResizeProperties resize = new ResizeProperties();
		resize.fromJson("{\"width\":200,\"height\":100,\"offsetX\":-5,\"offsetY\":10}");
		JSONObject resizeJson = new JSONObject(resize.toJson());
		assertEquals(-5, resizeJson.getInt("offsetX"));
		// The fields left out of the input come back as top-right and true.
		assertEquals("top-right", resizeJson.getString("customClosePosition"));
		assertTrue(resizeJson.getBoolean("allowOffscreen"));

		OrientationProperties orientation = new OrientationProperties(true, OrientationProperties.Orientation.NONE);
		orientation.fromJson("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
		// An unknown orientation value leaves landscape from the previous call in place; reset
		// then restores the constructor's NONE.
		orientation.fromJson("{\"forceOrientation\":\"sideways\"}");
		assertEquals("{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}", orientation.toJson());
		orientation.reset();
		assertEquals(OrientationProperties.Orientation.NONE, orientation.getForceOrientation());

		assertEquals("{\"width\":320,\"height\":480}", new Size(320, 480).toJson());
	}

	@Test
	public void resizeRejectsMissingFieldsAndUnknownClosePositions() throws Exception {
		ResizeProperties resize = new ResizeProperties();
		try {
			resize.fromJson("{\"width\":200,\"height\":100,\"offsetX\":0}");
			fail("offsetY is required");
		} catch (MraidException expected) {
			// A missing offsetY raises an MraidException that is not an InvalidPropertyException.
			assertFalse(expected instanceof InvalidPropertyException);
		}
		resize.fromJson("{\"width\":1,\"height\":1,\"offsetX\":0,\"offsetY\":0,\"customClosePosition\":\"center\"}");
		try {
			resize.fromJson("{\"width\":1,\"height\":1,\"offsetX\":0,\"offsetY\":0,\"customClosePosition\":\"middle\"}");
			fail("middle is no close position");
		} catch (InvalidPropertyException expected) {
			// The rejected value does not overwrite the earlier center.
			assertEquals("center", resize.getCustomClosePosition());
		}
	}

	@Test
	public void calendarEventBecomesInsertIntentWithRecurrence() throws Exception {
		CalendarEvent event = new CalendarEvent();
		event.fromJson("{\"description\":\"Storm watch\",\"summary\":\"Stay inside\",\"location\":\"Home\","
				+ "\"start\":\"2014-05-01T12:30+0000\",\"end\":\"2014-05-01T13:30:15+0000\",\"transparency\":\"opaque\","
				+ "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3,1]}}");
		Intent intent = event.toIntent();
		assertEquals(Intent.ACTION_INSERT, intent.getAction());
		assertEquals(Events.CONTENT_URI, intent.getData());
		// Start and end are read with their zone offset, and the end time's seconds show that a
		// seconds field is accepted.
		assertEquals(1398947400000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(1398951015000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		assertEquals("Storm watch", intent.getStringExtra(Events.TITLE));
		assertEquals("Stay inside", intent.getStringExtra(Events.DESCRIPTION));
		assertEquals("Home", intent.getStringExtra(Events.EVENT_LOCATION));
		// Opaque transparency becomes availability 0. Days 1, 3 and a repeated 1 give MO,WE, so a
		// duplicate day is written once.
		assertEquals(0, intent.getIntExtra(Events.AVAILABILITY, -1));
		assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;", intent.getStringExtra(Events.RRULE));
	}

	@Test
	public void recurrenceRulesCheckTheirValues() throws Exception {
		RecurrenceRule rule = new RecurrenceRule();
		rule.fromJson("{\"frequency\":\"yearly\",\"daysInYear\":[-1,100],\"monthsInYear\":[12]}");
		// Each list becomes a BY part in input order, and a negative year day is accepted.
		assertEquals("FREQ=YEARLY;BYYEARDAY=-1,100;BYMONTH=12;", rule.toRRule());
		rule.fromJson("{\"frequency\":\"monthly\",\"interval\":1,\"daysInMonth\":[]}");
		// An empty daysInMonth list leaves out its BY part entirely.
		assertEquals("FREQ=MONTHLY;INTERVAL=1;", rule.toRRule());
		// An unknown frequency, month day 0, weekday 7 and a non-numeric interval each raise
		// IllegalArgumentException.
		for (String bad : new String[] {"{\"frequency\":\"hourly\"}", "{\"frequency\":\"monthly\",\"daysInMonth\":[0]}",
				"{\"frequency\":\"weekly\",\"daysInWeek\":[7]}", "{\"frequency\":\"daily\",\"interval\":\"often\"}"}) {
			try {
				new RecurrenceRule().fromJson(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
		CalendarEvent event = new CalendarEvent();
		try {
			// A start without a zone offset is rejected, and a missing description raises
			// MraidException.
			event.fromJson("{\"description\":\"x\",\"start\":\"2014-05-01 12:30\"}");
			fail("start has no zone");
		} catch (IllegalArgumentException expected) {
		}
		try {
			event.fromJson("{\"start\":\"2014-05-01T12:30+0000\"}");
			fail("description is required");
		} catch (MraidException expected) {
		}
	}
}
