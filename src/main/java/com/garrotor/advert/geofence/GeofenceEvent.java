/*
 * Holds one geofence event, turns it into ContentValues for storage, and rebuilds JSON from a
 * stored EventRecord using the same keys. Times are written in UTC with milliseconds, and
 * coordinates are kept only for DIAGLOC events.
 */
package com.garrotor.advert.geofence;

import android.content.ContentValues;
import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

class GeofenceEvent {

    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_EVENT_TIME = "eventtime";
    public static final String KEY_MONITORED = "monitored";
    public static final String KEY_MONITORED_ID = "monitored_id";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_LONGITUDE = "longitude";

    /**
     * The 'Z' is literal text, so formatDate sets UTC on the formatter before each format to make
     * the suffix true.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(DATE_PATTERN);

    /**
     * The lower-cased names ("region", "beacon") are the values written under KEY_MONITORED.
     */
    public enum MonitoredType {
        REGION,
        BEACON;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }
    }

    public enum EventType {
        ENABLE,
        DISABLE,
        START,
        END,
        ENTER,
        EXIT,
        DIAGLOC;

        @Override
        public String toString() {
            return super.toString().toLowerCase();
        }

        /**
         * super.toString keeps the upper-case constant name, so END gives "GEOFENCE_EVENT_END",
         * while toString would give "end".
         */
        public String getBroadcastAction(Context context) {
            return String.format("GEOFENCE_EVENT_%s", super.toString());
        }
    }

    private EventType type;
    private MonitoredType monitoredType;
    private String monitoredId;
    private Date eventTime;
    private double latitude;
    private double longitude;

    public GeofenceEvent(EventType type, Date eventTime, MonitoredType monitoredType, String monitoredId) {
        this.type = type;
        this.eventTime = eventTime;

        this.monitoredType = monitoredType;
        this.monitoredId = monitoredId;

        // Region events carry no position; -999 fills the coordinates, which are only written for
        // DIAGLOC events.
        this.latitude = -999;
        this.longitude = -999;
    }

    public GeofenceEvent(EventType type, Date eventTime, double latitude, double longitude) {
        this.type = type;
        this.eventTime = eventTime;

        this.monitoredType = null;
        this.monitoredId = null;

        this.latitude = latitude;
        this.longitude = longitude;
    }

    public EventType getType() {
        return type;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public MonitoredType getMonitoredType() {
        return monitoredType;
    }

    public String getMonitoredId() {
        return monitoredId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Example: START for region "42" stores type "start", the UTC time, monitored "region" and
     * monitored_id "42", with no coordinates.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(GeofenceEvent.KEY_TYPE, type.toString());
        values.put(GeofenceEvent.KEY_EVENT_TIME, formatDate(eventTime));

        if (monitoredType != null && monitoredId != null) {
            values.put(KEY_MONITORED, monitoredType.toString());
            values.put(KEY_MONITORED_ID, monitoredId);
        }

        if (type == EventType.DIAGLOC) {
            values.put(KEY_LATITUDE, latitude);
            values.put(KEY_LONGITUDE, longitude);
        }

        return values;
    }

    /**
     * The one static formatter is shared by all events, and its time zone is set again on every
     * call.
     */
    private static String formatDate(Date date) {
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        return DATE_FORMAT.format(date);
    }

    /**
     * The monitored id must parse as a positive int. A missing or non-numeric id (parseInt throws
     * NumberFormatException on null) leaves 0, so both "monitored" and "id" are left out. Example:
     * "17" is sent as "id": 17. The stored key is monitored_id, but the JSON key is "id".
     */
    public static JSONObject toJson(EventRecord event) {
        JSONObject json = new JSONObject();

        String type = event.getString(KEY_TYPE, null);
        String monitoredType = event.getString(KEY_MONITORED, null);
        int monitoredId = 0;

        try {
            monitoredId = Integer.parseInt(event.getString(KEY_MONITORED_ID, null));
        }
        catch (NumberFormatException e) {
            // ignore
        }

        // A JSONException leaves the fields put so far, and the partly filled object is still
        // returned.
        try {
            json.put(KEY_TYPE, type);
            json.put(KEY_EVENT_TIME, event.getString(KEY_EVENT_TIME, null));
            if (monitoredType != null && monitoredId > 0) {
                json.put(KEY_MONITORED, monitoredType);
                json.put(KEY_ID, monitoredId);
            }
            if (EventType.DIAGLOC.toString().equals(type)) {
                // Missing coordinates come back as -999, the same value the constructor fills in.
                json.put(KEY_LATITUDE, event.getDouble(KEY_LATITUDE, -999));
                json.put(KEY_LONGITUDE, event.getDouble(KEY_LONGITUDE, -999));
            }
        }
        catch (JSONException e) {
            // ignore
        }

        return json;
    }
}
