/*
 * Holds one circular region and converts it between three forms. The first is a database row,
 * written by toContentValues and read back by the CursorReader constructor. The second is an entry
 * of the server's JSON, which QueryTask reads through the same column-name constants. The third is
 * a Geofence for the location API. The region id is also the geofence request id, which ties a
 * reported transition back to its row. equals and hashCode cover all seven fields, so instances
 * can key maps and sets such as RegionSorter's distance map.
 */
package com.garrotor.advert.geofence;

import android.content.ContentValues;

import com.google.android.gms.location.Geofence;

/**
 * Data object for a circular region, stored in the region database and registered as a geofence
 * whose request id is the region id.
 */
class GeofenceRegion {
    // ******************** constants

    public static final String ID_COLUMN = "id";
    public static final String NAME_COLUMN = "name";
    public static final String LATITUDE_COLUMN = "latitude";
    public static final String LONGITUDE_COLUMN = "longitude";
    public static final String RADIUS_COLUMN = "radius";
    public static final String PRIORITY_COLUMN = "priority";
    public static final String TTL_COLUMN = "ttl";

    // ******************** members

    private String id;
    private String name;
    private double latitude;
    private double longitude;
    /**
     * Radius in metres, as setCircularRegion takes it.
     */
    private float radius;
    private int priority;
    private int ttl;

    // ******************** methods

    public GeofenceRegion(String id, String name, double latitude, double longitude, float radius, int priority, int ttl) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.priority = priority;
        this.ttl = ttl;
    }

    /**
     * The defaults handed to the reader are null for the two strings and zero for every number.
     */
    public GeofenceRegion(CursorReader reader) {
        this(reader.getString(ID_COLUMN, null), reader.getString(NAME_COLUMN, null),
                reader.getDouble(LATITUDE_COLUMN, 0), reader.getDouble(LONGITUDE_COLUMN, 0),
                reader.getFloat(RADIUS_COLUMN, 0), reader.getInt(PRIORITY_COLUMN, 0), reader.getInt(TTL_COLUMN, 0));
    }

    public String getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID_COLUMN, id);
        values.put(NAME_COLUMN, name);
        values.put(LATITUDE_COLUMN, latitude);
        values.put(LONGITUDE_COLUMN, longitude);
        values.put(RADIUS_COLUMN, radius);
        values.put(PRIORITY_COLUMN, priority);
        values.put(TTL_COLUMN, ttl);
        return values;
    }

    /**
     * Only the id, centre and radius reach the geofence; name, priority and ttl stay in the
     * database. The fence never expires, so it lasts until it is removed.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(id)
                .setCircularRegion(latitude, longitude, radius)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Each field feeds the same hash as its equals test. Double.hashCode and
        // Float.floatToIntBits work on the bits, like Double.compare and Float.compare, so 0.0 and
        // -0.0 differ in both.
        int result = (id == null) ? 0 : id.hashCode();
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + Double.valueOf(latitude).hashCode();
        result = prime * result + Double.valueOf(longitude).hashCode();
        result = prime * result + Float.floatToIntBits(radius);
        result = prime * result + priority;
        result = prime * result + ttl;
        return result;
    }

    /**
     * Equal when every field is, so a region whose circle or settings changed counts as a new one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof GeofenceRegion))
            return false;
        GeofenceRegion other = (GeofenceRegion) obj;
        // Strings are compared null-safely and numbers through compare, so two NaN coordinates
        // count as equal.
        return (id == null ? other.id == null : id.equals(other.id))
                && (name == null ? other.name == null : name.equals(other.name))
                && Double.compare(latitude, other.latitude) == 0
                && Double.compare(longitude, other.longitude) == 0
                && Float.compare(radius, other.radius) == 0
                && priority == other.priority
                && ttl == other.ttl;
    }
}
