/*
 * Reads typed values by column name from whatever row an SQLite cursor is on, falling back to a
 * caller-supplied default when the cursor has no such column. It never moves the cursor, so
 * callers advance it themselves and can reuse one reader for every row.
 */
package com.garrotor.advert.geofence;

import android.database.Cursor;

/**
 * Data reader for SQLite cursors
 */
class CursorReader implements EventRecord {
	// ******************** private members
    
    private final Cursor cursor;
    
	// ******************** public methods
    
    public CursorReader(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getString(String name, String defaultValue) {
        // getColumnIndex gives -1 for an unknown column, which selects the default; a column that
        // exists but holds NULL is still read from the cursor.
        int i = cursor.getColumnIndex(name);
        return i >= 0 ? cursor.getString(i) : defaultValue;
    }

    public int getInt(String name, int defaultValue) {
        int i = cursor.getColumnIndex(name);
        return i >= 0 ? cursor.getInt(i) : defaultValue;
    }
    
    public float getFloat(String name, float defaultValue) {
        int i = cursor.getColumnIndex(name);
        return i >= 0 ? cursor.getFloat(i) : defaultValue;
    }
    
    public double getDouble(String name, double defaultValue) {
        int i = cursor.getColumnIndex(name);
        return i >= 0 ? cursor.getDouble(i) : defaultValue;
    }
}
