/*
 * Reads an event from a JSON string into fields and turns them into an Intent that inserts an
 * event through the platform calendar provider. fromJson fills the fields and toIntent reads them,
 * so fromJson has to run first. The optional recurrence is parsed by RecurrenceRule and added to
 * the Intent as an RRULE string.
 */
package com.garrotor.advert.internal.mraid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;

import com.garrotor.advert.internal.IntentStarter;
import com.garrotor.advert.internal.JsonUtils;
import com.garrotor.advert.internal.MraidException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarEvent {
	/**
	 * Accepted transparency names; toIntent maps "transparent" to free availability and the other
	 * name to busy.
	 */
	private static final String[] TRANSPARENCIES = new String[] {
			"transparent",
			"opaque",
	};

	private String description;
	private String location;
	private String summary;
	private long startTime;
	private long endTime;
	private String transparency;
	private RecurrenceRule recurrence;

	public CalendarEvent() {
	}

	/**
	 * Only start is required and must parse; end, transparency and recurrence are optional. Fields
	 * are set in order, so if a later key throws, the fields set before it have already changed.
	 */
	public void fromJson(String json) throws JSONException, MraidException, IllegalArgumentException {
		JSONObject jObj = new JSONObject(json);
		description = JsonUtils.getString(jObj, "description");
		location = JsonUtils.getString(jObj, "location", "");
		summary = JsonUtils.getString(jObj, "summary", "");

		Date date;

		date = parseDate(JsonUtils.getString(jObj, "start"));
		if (date == null) {
			throw new IllegalArgumentException("Start time is invalid");
		}
		startTime = date.getTime();

		String endTimeStr = JsonUtils.getString(jObj, "end", "");
		if (endTimeStr.length() > 0) {
			date = parseDate(endTimeStr);
			if (date == null) {
				throw new IllegalArgumentException("End time is invalid");
			}
			endTime = date.getTime();
		} else {
			// Long.MIN_VALUE marks "no end time", which toIntent checks so it can leave the
			// end-time extra out.
			endTime = Long.MIN_VALUE;
		}

		transparency = JsonUtils.getString(jObj, "transparency", "");
		// An empty value means no transparency; any other value outside the list is cleared before
		// the exception is thrown.
		if (transparency.length() > 0 && !IntentStarter.contains(transparency, TRANSPARENCIES)) {
			transparency = "";
			throw new IllegalArgumentException("Transparency value is invalid");
		}

		RecurrenceRule rule = null;
		// A missing or non-object "recurrence" key makes getJSONObject throw JSONException, which
		// leaves recurrence null; an IllegalArgumentException from RecurrenceRule is not caught
		// here and reaches the caller.
		try {
			JSONObject recurrenceObj = jObj.getJSONObject("recurrence");
			rule = new RecurrenceRule();
			rule.fromJson(recurrenceObj);
		} catch (JSONException e) {
			rule = null;
		}
		recurrence = rule;
	}

	//---------------------
	// Utility methods

	private Date parseDate(String dateStr) {
		// Tries the minute pattern first and then the one with seconds. An input with seconds
		// fails the first pattern at the zone field and falls through to the second. Returns null
		// when neither pattern matches, which fromJson turns into an exception.
		Date date;

		// JSONObject + ISO 8601
		for (String format : new String [] {
				"yyyy-MM-dd'T'HH:mmZZZZZ",
				"yyyy-MM-dd'T'HH:mm:ssZZZZZ",
		}) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
				date = sdf.parse(dateStr);
				if (date != null) {
					return date;
				}
			} catch (ParseException e) {
				// Ignore
			}
		}

		return null;
	}

	//-------------------------------
	// Intent

	@SuppressLint("NewApi")
	public Intent toIntent() {
		// The CalendarContract constants need API 14, so older devices get null instead of an
		// Intent.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return null;
		}

		// The "description" field becomes the event title and "summary" becomes the event
		// description; the start time is always sent.
		Intent intent = new Intent(Intent.ACTION_INSERT)
				.setType("vnd.android.cursor.item/event")
				.setData(Events.CONTENT_URI)
				.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
				.putExtra(Events.TITLE, description);
		if (endTime > Long.MIN_VALUE) {
			intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
		}
		if (summary.length() > 0) {
			intent.putExtra(Events.DESCRIPTION, summary);
		}
		if (location.length() > 0) {
			intent.putExtra(Events.EVENT_LOCATION, location);
		}
		if (transparency.length() > 0) {
			intent.putExtra(Events.AVAILABILITY, transparency.equals("transparent")? Events.AVAILABILITY_FREE : Events.AVAILABILITY_BUSY);
		}
		if (recurrence != null) {
			// An empty rule string, produced when there is no frequency, adds no RRULE extra.
			String rule = recurrence.toRRule();
			if (rule.length() > 0) {
				intent.putExtra(Events.RRULE, rule);
			}
		}

		return intent;
	}
}
