package com.belronor.android.framework.utils;

import java.util.Locale;

/**
 * Finds the time zone of a place: the zone of the nearest of a set of reference places within
 * 1500 km, else the nautical zone of its longitude (one hour per 15 degrees).
 */
public class TimeZoneMapper {
    private static final double MAX_DISTANCE_KM = 1500;
    private static final Object[][] REFERENCES = {
            {"America/New_York", 40.71, -74.01}, {"America/Detroit", 42.33, -83.05},
            {"America/Chicago", 41.88, -87.63}, {"America/Chicago", 29.76, -95.37},
            {"America/Denver", 39.74, -104.99}, {"America/Phoenix", 33.45, -112.07},
            {"America/Los_Angeles", 34.05, -118.24}, {"America/Los_Angeles", 47.61, -122.33},
            {"America/Anchorage", 61.22, -149.90}, {"Pacific/Honolulu", 21.31, -157.86},
            {"America/Halifax", 44.65, -63.57}, {"America/Mexico_City", 19.43, -99.13},
            {"Europe/London", 51.51, -0.13}, {"Europe/Paris", 48.86, 2.35}, {"Europe/Berlin", 52.52, 13.40},
            {"Europe/Moscow", 55.76, 37.62}, {"Asia/Tokyo", 35.68, 139.69}, {"Australia/Sydney", -33.87, 151.21},
    };

    public static String latLngToTimezoneID(double latitude, double longitude) {
        String nearest = null;
        // Starting at the limit sends a place 1500 km or more from every reference to the
        // longitude zone.
        double nearestKm = MAX_DISTANCE_KM;
        for (Object[] reference : REFERENCES) {
            // On a tie the earlier reference wins, since only a strictly smaller distance replaces
            // it.
            double km = distanceKm(latitude, longitude, (Double) reference[1], (Double) reference[2]);
            if (km < nearestKm) {
                nearestKm = km;
                nearest = (String) reference[0];
            }
        }
        if (nearest != null) {
            return nearest;
        }
        // Example: longitude -74 gives round(-4.93) = -5, hence Etc/GMT+5. Halves round up, so
        // -7.5 gives 0 and GMT.
        int offset = (int) Math.round(longitude / 15);
        // Etc zones name the offset with the opposite sign: Etc/GMT+5 is five hours behind GMT.
        return offset == 0 ? "Etc/GMT" : String.format(Locale.US, "Etc/GMT%+d", -offset);
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        // Haversine great-circle distance with a mean Earth radius of 6371 km.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
