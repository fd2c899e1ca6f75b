/*
 * Parses a recurrence description into a frequency, an interval and day or month lists, and
 * renders it as an iCalendar RRULE string for CalendarEvent's Intent. Only the lists belonging to
 * the chosen frequency are read: week days for weekly, month days for monthly, and year days plus
 * months for yearly. Each list is range-checked, stripped of duplicates while keeping first-seen
 * order, and stored as strings ready for joining. toRRule reads frequency, so fromJson has to run
 * first.
 */
package com.garrotor.advert.internal.mraid;

import android.util.SparseBooleanArray;

import com.garrotor.advert.internal.IntentStarter;
import com.garrotor.advert.internal.JsonUtils;
import com.garrotor.advert.internal.Logger;
import com.garrotor.advert.internal.MraidException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecurrenceRule {
	/**
	 * Indexes into FREQUENCIES, used to compare the parsed name against each frequency.
	 */
	private static final int FREQ_DAILY = 0;
	private static final int FREQ_WEEKLY = 1;
	private static final int FREQ_MONTHLY = 2;
	private static final int FREQ_YEARLY = 3;
	private static final String[] FREQUENCIES = new String[] {
			"daily",
			"weekly",
			"monthly",
			"yearly",
	};

	private String frequency;
	private int interval;
	private List<String> daysInWeek;
	private List<String> daysInMonth;
	private List<String> daysInYear;
	private List<String> monthsInYear;

	public void fromJson(String json) throws JSONException, MraidException {
		fromJson(new JSONObject(json));
	}

	/**
	 * An empty or missing frequency leaves the interval and every list untouched, and toRRule then
	 * returns "". Fields are not cleared between calls, so a reused instance keeps lists from an
	 * earlier parse unless the new JSON replaces them.
	 */
	public void fromJson(JSONObject jObj) throws JSONException, MraidException, IllegalArgumentException {
		frequency = JsonUtils.getString(jObj, "frequency", "");
		if (frequency.length() > 0) {
			if (!IntentStarter.contains(frequency, FREQUENCIES)) {
				frequency = "";
				throw new IllegalArgumentException("Frequency value is invalid");
			}

			try {
				// -1 when absent, which makes appendInterval leave INTERVAL out; a non-integer
				// value becomes an IllegalArgumentException.
				interval = JsonUtils.getInt(jObj, "interval", -1);
			} catch (JSONException e) {
				throw new IllegalArgumentException("Invalid interval value");
			}

			if (frequency.equals(FREQUENCIES[FREQ_WEEKLY])) {
				int[] days = JsonUtils.getIntArray(jObj, "daysInWeek");
				if (days.length > 0) {
					daysInWeek = toDayList(days);
				}
			} else if (frequency.equals(FREQUENCIES[FREQ_MONTHLY])) {
				int[] days = JsonUtils.getIntArray(jObj, "daysInMonth");
				if (days.length > 0) {
					// Negative values count back from the end of the month, as in RRULE; zero is
					// rejected.
					daysInMonth = toValueList(days, -31, 31, false);
				}
			} else if (frequency.equals(FREQUENCIES[FREQ_YEARLY])) {
				int[] days = JsonUtils.getIntArray(jObj, "daysInYear");
				if (days.length > 0) {
					daysInYear = toValueList(days, -366, 366, false);
				}

				int[] months = JsonUtils.getIntArray(jObj, "monthsInYear");
				if (months.length > 0) {
					monthsInYear = toValueList(months, 1, 12, false);
				}
			}
		}
	}

	//---------------------------
	// Utility methods

	private List<String> toValueList(int[] values, int min, int max, boolean isZeroAllowed) {
		// Checks each value against min and max, rejects zero unless allowed, and keeps the first
		// occurrence of each; for example {5, -1, 5} with range -31 to 31 gives ["5", "-1"]. A bad
		// value throws and discards the partial list.
		List<String> list = new ArrayList<String>();

		// Discard duplicate values
		SparseBooleanArray valMap = new SparseBooleanArray();
		for (int val : values) {
			if (val < min || val > max || (val == 0 && !isZeroAllowed)) {
				throw new IllegalArgumentException("Invalid value: " + val);
			}

			if (!valMap.get(val)) {
				list.add(String.valueOf(val));
				valMap.put(val, true);
			}
		}

		return list;
	}

	private List<String> toDayList(int[] values) throws IllegalArgumentException {
		// Index 0 is Sunday, so day number 3 becomes "WE"; only 0 to 6 are valid.
		String[] days = new String[] {
			"SU", "MO", "TU", "WE", "TH", "FR", "SA"
		};

		List<String> list = new ArrayList<String>();

		// Discard duplicate values
		SparseBooleanArray valMap = new SparseBooleanArray();
		for (int val : values) {
			if (val < 0 || val >= days.length) {
				throw new IllegalArgumentException("Invalid day number: " + val);
			}

			if (!valMap.get(val)) {
				list.add(days[val]);
				valMap.put(val, true);
			}
		}

		return list;
	}

	public String toRRule() {
		if (frequency.length() == 0) {
			return "";
		}

		// Every part ends in ";", so weekly with interval 2 and days {1, 3} yields
		// "FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;".
		StringBuilder sb = new StringBuilder();

		if (frequency.equals(FREQUENCIES[FREQ_DAILY])) {
			sb.append("FREQ=DAILY;");
			appendInterval(sb);
		} else if (frequency.equals(FREQUENCIES[FREQ_WEEKLY])) {
			sb.append("FREQ=WEEKLY;");
			appendInterval(sb);
			String s = formatList("BYDAY", daysInWeek);
			if (s != null) {
				sb.append(s);
			}
		} else if (frequency.equals(FREQUENCIES[FREQ_MONTHLY])) {
			sb.append("FREQ=MONTHLY;");
			appendInterval(sb);
			String s = formatList("BYMONTHDAY", daysInMonth);
			if (s != null) {
				sb.append(s);
			}
		} else if (frequency.equals(FREQUENCIES[FREQ_YEARLY])) {
			sb.append("FREQ=YEARLY;");
			appendInterval(sb);
			String s = formatList("BYYEARDAY", daysInYear);
			if (s != null) {
				sb.append(s);
			}
			s = formatList("BYMONTH", monthsInYear);
			if (s != null) {
				sb.append(s);
			}
		}

		Logger.log("MRAID CalendarEvent RRULE: " + sb.toString());
		return sb.toString();
	}

	private String formatList(String name, List<String> list) {
		// A null or empty list returns null, so the caller appends nothing for that part.
		if (list == null || list.size() == 0) {
			return null;
		}

		StringBuilder sb = new StringBuilder();
		sb.append(name).append("=");

		int n = 0;
		int size = list.size();
		for (String v : list) {
			sb.append(v);
			// Adds a comma after every element except the last.
			if (n < size - 1) {
				sb.append(",");
			}
			n++;
		}
		sb.append(";");

		return sb.toString();
	}

	private void appendInterval(StringBuilder sb) {
		// Writes any non-negative interval, including 0; only the -1 default is left out.
		if (interval > -1) {
			sb.append("INTERVAL=" + interval + ";");
		}
	}
}
