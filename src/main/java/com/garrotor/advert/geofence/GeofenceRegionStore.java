/*
 * Keeps geofence regions, beacons and recorded events in one SQLite database built from a schema
 * resource and shared through a single lazily created instance. Region and beacon lists are
 * replaced wholesale inside a transaction that carries each region's monitored flag over by id.
 * The flag can then be rewritten as a set and read back through filtered region lists. Events are
 * appended in batches, read as a map from row id to JSON and deleted by id. Every public data
 * method is synchronized on the instance, so calls through the singleton run one at a time.
 */
package com.garrotor.advert.geofence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.garrotor.advert.internal.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Handles creation and access of the geofence region database
 */
class GeofenceRegionStore extends SQLiteOpenHelper {
    // ******************** constants

    private static final int DB_VERSION = 4;
    /**
     * Also names the schema resource: the dot becomes an underscore and .schema is appended,
     * giving geofencing_db.schema.
     */
    private static final String DB_NAME = "geofencing.db";
    private static final String REGIONS_TABLE = "geofenceRegions";
    private static final String BEACONS_TABLE = "geofenceBeacons";
    private static final String EVENTS_TABLE = "geofenceEvents";

    // ******************** private members

    private static GeofenceRegionStore instance;

    // ******************** public methods

    public static synchronized GeofenceRegionStore getInstance(Context context) {
        // Synchronized on the class so two threads cannot create two helpers; only the first
        // caller's context is used, and later contexts are ignored.
        if (instance == null) {
            instance = new GeofenceRegionStore(context);
        }
        return instance;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed.");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSchema(db);
        Logger.logDebug(DB_NAME + " created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Destructive and lossy scheme
        dropAllTables(db);
        // Rebuilds from the same resource as onCreate, so that resource must always describe the
        // newest DB_VERSION; every version change, for example 3 to 4, also drops the stored
        // events.
        createSchema(db);
        Logger.logDebug(DB_NAME + " upgraded");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Logger.logDebug(DB_NAME + " opened");
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        Logger.logDebug(DB_NAME + " closed");
        super.finalize();
    }

    private GeofenceRegionStore(Context context) {
        // A null cursor factory uses SQLite's default cursors; the file is opened only on the
        // first getReadableDatabase or getWritableDatabase call, which is when onCreate or
        // onUpgrade runs.
        super(context, DB_NAME, null, DB_VERSION);
    }

    private void createSchema(SQLiteDatabase db) {
        BufferedReader reader = null;
        try {
            // The name is resolved relative to this class's package; if the resource is absent the
            // stream is null and building the reader throws NullPointerException, which this
            // method does not catch.
            InputStream stream = GeofenceRegionStore.class.getResourceAsStream(DB_NAME.replace('.', '_') + ".schema");
            reader = new BufferedReader(new InputStreamReader(stream), 8192);
            StringBuilder sb = new StringBuilder(1024);
            String str = reader.readLine();
            while (str != null) {
                // Lines are trimmed and joined with line breaks, so a statement may span lines.
                // Only whole lines starting with "--" are skipped.
                str = str.trim();
                if (!str.startsWith("--")) {
                    // Prefixing each kept line with a line break keeps words on adjacent lines
                    // apart, so a statement split over several lines still joins correctly.
                    sb.append('\n').append(str);
                }
                str = reader.readLine();
            }
            // Statements are split at every semicolon, so the schema text may use a semicolon only
            // to end a statement.
            String[] sqlCommands = sb.toString().split(";");
            for (String cmd : sqlCommands) {
                // Runs inside the transaction SQLiteOpenHelper opens around onCreate and
                // onUpgrade, so a failing statement propagates and no partial schema is kept.
                db.execSQL(cmd);
            }
        } catch (IOException ex) {
            // Wrapped because onCreate and onUpgrade cannot throw checked exceptions.
            throw new IllegalStateException(ex);
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                // Ignore
            }
        }
    }

    private void dropAllTables(SQLiteDatabase db) {
        List<String> tableNames = new ArrayList<String>();
        try {
            // Nested inside the helper's upgrade transaction; if a drop fails, this inner
            // transaction ends unsuccessful and the whole upgrade rolls back.
            db.beginTransaction();
            // Drop any tables
            Cursor objects = db.query("sqlite_master", new String[] {"name"}, "type = ?", new String[]{"table"}, null, null, null);
            try {
                while (objects.moveToNext()) {
                    // Names are collected and the cursor closed before any table is dropped, so
                    // the schema is not changed while it is being read.
                    tableNames.add(objects.getString(0));
                }
            } finally {
                objects.close();
            }
            for (String name : tableNames) {
                db.execSQL("DROP TABLE " + name);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        // Example: the id a'b becomes a''b, which reads back as a'b inside '...'; a null value
        // stays null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Replace the local region database with a new set of region information
     *
     * @param regionList a list of regions and beacons
     */
    public synchronized void replaceRegionsAndBeacons(List<Object> regionList) throws SQLException {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();

            // Collect previously monitored regions
            List<String> previouslyMonitored = new ArrayList<String>();
            // Read before the delete below, which would otherwise erase the flags to be restored.
            Cursor monitored = db.query(REGIONS_TABLE, new String[] { "id" }, "monitored = 1", null, null, null, null);
            try {
                while (monitored.moveToNext()) {
                    // Each id is escaped and quoted, so r'1 becomes 'r''1', ready to join into the
                    // IN list.
                    previouslyMonitored.add(String.format("'%s'", escapeSql(monitored.getString(0))));
                }
            } finally {
                monitored.close();
            }

            // Clear existing values
            db.delete(REGIONS_TABLE, null, null);
            db.delete(BEACONS_TABLE, null, null);

            // Insert new values
            for (Object obj : regionList) {
                // The beacon test must come first, because a GeofenceBeacon is also a
                // GeofenceRegion and would otherwise be stored as a region; objects of any other
                // type are skipped.
                if (obj instanceof GeofenceBeacon) {
                    ContentValues beaconData = ((GeofenceBeacon) obj).toContentValues();
                    // insertOrThrow turns a constraint failure into an SQLException that leaves
                    // the transaction unmarked, so endTransaction rolls back and the old regions
                    // and beacons remain.
                    db.insertOrThrow(BEACONS_TABLE, null, beaconData);
                } else if (obj instanceof GeofenceRegion) {
                    ContentValues regionData = ((GeofenceRegion) obj).toContentValues();
                    db.insertOrThrow(REGIONS_TABLE, null, regionData);
                }
            }

            // Reactivate monitoring regions as previous
            if (!previouslyMonitored.isEmpty()) {
                // Example: if r1 and r2 were monitored and the new list holds r2 and r3, only r2
                // gets monitored = 1 here; r1 matches no row, and r3 keeps whatever value
                // toContentValues wrote.
                db.execSQL(String.format("UPDATE %s SET monitored = 1 WHERE id IN (%s)",
                        REGIONS_TABLE,
                        TextUtils.join(",", previouslyMonitored)));
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Set the specific regions to be monitored in the local database.
     * All other regions will be marked as not monitored.
     * 
     * @param monitored_regions the regions being monitored
     */
    public synchronized void setMonitoredRegions(String[] monitored_regions) {
        SQLiteDatabase db = getWritableDatabase();
        // An empty array takes the else branch and clears every flag; a null array throws
        // NullPointerException here.
        if (monitored_regions.length > 0) {
            String[] escapedRegions = new String[monitored_regions.length];
            for (int i = 0; i < monitored_regions.length; i++) {
                escapedRegions[i] = escapeSql(monitored_regions[i]);
            }
            // Joining with ',' inside the outer quotes gives, for {a, b}, CASE WHEN id IN
            // ('a','b'), which sets 1 on those rows and 0 on all others in one statement.
            db.execSQL(String.format("UPDATE %s SET monitored = (CASE WHEN id IN ('%s') THEN 1 ELSE 0 END)",
                    REGIONS_TABLE,
                    TextUtils.join("','", escapedRegions)));
        } else {
            db.execSQL(String.format("UPDATE %s SET monitored = 0",
                            REGIONS_TABLE));
        }
    }

    public synchronized List<GeofenceRegion> getAllRegions() {
        return queryRegions(null);
    }

    public synchronized List<GeofenceRegion> getMonitoredRegions() {
        return queryRegions("monitored = 1");
    }

    public synchronized List<GeofenceRegion> getUnmonitoredRegions() {
        return queryRegions("monitored = 0");
    }

    /**
     * filter is a raw WHERE clause with no bound arguments, and null returns every row; the first
     * query argument asks for DISTINCT rows, so identical rows come back once.
     */
    private List<GeofenceRegion> queryRegions(String filter) {
        SQLiteDatabase db = getReadableDatabase();
        List<GeofenceRegion> results = new ArrayList<GeofenceRegion>();
        Cursor cursor = db.query(true, REGIONS_TABLE, null, filter, null, null, null, null, null);
        try {
            // One reader serves every row because it always reads the cursor's current row.
            CursorReader reader = new CursorReader(cursor);
            while (cursor.moveToNext()) {
                // Rows become plain GeofenceRegion objects, never beacons, since they come from
                // the regions table.
                results.add(new GeofenceRegion(reader));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public synchronized List<GeofenceBeacon> getBeacons() {
        SQLiteDatabase db = getReadableDatabase();
        List<GeofenceBeacon> results = new ArrayList<GeofenceBeacon>();
        Cursor cursor = db.query(true, BEACONS_TABLE, null, null, null, null, null, null, null);
        try {
            CursorReader reader = new CursorReader(cursor);
            while (cursor.moveToNext()) {
                // Beacon rows are read with the beacon constructor so the guid, major and minor
                // columns are filled in too.
                results.add(new GeofenceBeacon(reader));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }

    public synchronized void insertEvents(List<GeofenceEvent> events) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            // All events go in one transaction, so a single failed insert rolls back the whole
            // batch.
            for (GeofenceEvent event : events) {
                db.insertOrThrow(EVENTS_TABLE, null, event.toContentValues());
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized void deleteEvents(Integer[] eventIds) {
        SQLiteDatabase db = getWritableDatabase();
        // Ids are joined unquoted as integers, so {3, 7} gives the clause id IN (3,7).
        db.delete(EVENTS_TABLE, "id IN (" + TextUtils.join(",", eventIds) + ")", null);
    }

    public synchronized LinkedHashMap<Integer, JSONObject> getEvents() {
        SQLiteDatabase db = getReadableDatabase();
        LinkedHashMap<Integer, JSONObject> results = new LinkedHashMap<Integer, JSONObject>();
        Cursor cursor = db.query(true, EVENTS_TABLE, null, null, null, null, null, null, null);
        try {
            CursorReader reader = new CursorReader(cursor);
            while (cursor.moveToNext()) {
                // Rows whose id is 0 or below, or that have no id column at all and so read as the
                // default 0, are skipped.
                Integer eventId = reader.getInt("id", 0);
                if (eventId > 0) {
                    // The LinkedHashMap keeps cursor order and keys each JSON object by its row
                    // id, so the keys can be passed back to deleteEvents.
                    results.put(eventId, GeofenceEvent.toJson(reader));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return results;
    }
}
