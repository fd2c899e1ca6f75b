package com.garrotor.advert.geofence;

/**
 * A stored event's fields, read by name.
 */
interface EventRecord {

    /**
     * Each getter takes the value the caller wants when the field is absent.
     */
    String getString(String name, String defaultValue);

    double getDouble(String name, double defaultValue);
}
