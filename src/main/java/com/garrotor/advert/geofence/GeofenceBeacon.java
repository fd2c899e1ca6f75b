/*
 * Adds a beacon's guid, major and minor values to a geofence region. It writes them next to the
 * region's columns when building a database row and reads them back from a row through a
 * CursorReader. Equality and hash codes build on the region's versions and add the three beacon
 * fields, so two beacons match only when their region data and all three values agree.
 */
package com.garrotor.advert.geofence;

import android.content.ContentValues;

/**
 * Data object for a beacon region
 */
class GeofenceBeacon extends GeofenceRegion {
	// ******************** constants
	
    public static final String GUID_COLUMN = "guid";
    public static final String MAJOR_COLUMN = "major";
    public static final String MINOR_COLUMN = "minor";
	
	// ******************** members
	
	private String guid;
    private int major;
    private int minor;
	
	// ******************** methods

	public GeofenceBeacon(String id, String name, String guid, int major, int minor, double latitude, double longitude, float radius, int priority, final int ttl) {
	    super(id, name, latitude, longitude, radius, priority, ttl);
        this.guid = guid;
        this.major = major;
        this.minor = minor;
	}
	
	public GeofenceBeacon(CursorReader reader) {
	    super(reader);
	    // A row without a guid column gives null, and rows without major or minor columns give 0.
	    this.guid = reader.getString(GUID_COLUMN, null);
        this.major = reader.getInt(MAJOR_COLUMN, 0);
        this.minor = reader.getInt(MINOR_COLUMN, 0);
	}
	
	public String getGuid() {
		return guid;
	}

    public int getMajor() {
        return major;
    }
    
    public int getMinor() {
        return minor;
    }
    
    @Override
    public ContentValues toContentValues() {
        // Starts from the region's column values so one beacons-table row holds both sets of
        // fields; the region store inserts it with insertOrThrow, so every key here must be a
        // column of that table.
        ContentValues values = super.toContentValues();
        values.put(GUID_COLUMN, this.guid);
        values.put(MAJOR_COLUMN, this.major);
        values.put(MINOR_COLUMN, this.minor);
        return values;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        // A null guid contributes 0, in line with equals, which treats two null guids as equal.
        result = prime * result + ((guid == null) ? 0 : guid.hashCode());
        result = prime * result + major;
        result = prime * result + minor;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // Guards the cast below, so a plain region is never equal to a beacon from this side,
        // whatever super.equals returned.
        if (!(obj instanceof GeofenceBeacon))
            return false;
        GeofenceBeacon other = (GeofenceBeacon) obj;
        if (guid == null) {
            if (other.guid != null)
                return false;
        } else if (!guid.equals(other.guid))
            return false;
        if (major != other.major)
            return false;
        if (minor != other.minor)
            return false;
        return true;
    }
}
