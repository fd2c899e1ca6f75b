package com.belronor.android.framework.utils;

import com.google.android.gms.maps.model.LatLng;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Small services for the app's data.
 */
public class ServiceUtils {

    /**
     * The wall-clock time in milliseconds.
     */
    public static long getCurrentTimeMs() {
        // The wall clock can jump when the device time changes, so it does not suit measuring
        // durations.
        return System.currentTimeMillis();
    }

    /**
     * The MD5 digest in lower-case hex, or null when the platform has no MD5.
     */
    public static String getMd5Sum(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // %02x formats a negative byte as unsigned, so -1 gives "ff". The digest always
                // becomes 32 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** The tags that a feed URL holds in place of the location's latitude and longitude. */
    private static final String LAT_TAG = "{lat}";
    private static final String LNG_TAG = "{lng}";

    /**
     * The URL with its location tags replaced by the point's coordinates; unchanged without tags or
     * point.
     */
    public static String encodeLocationIntoURL(String url, LatLng latLng) {
        // Both tags are replaced once either of them is present.
        if (latLng == null || !hasLocationTag(url)) {
            return url;
        }
        // Double.toString may give scientific notation: a latitude of 0.0001 becomes "1.0E-4". A
        // latitude of 40.5 becomes "40.5".
        return url.replace(LAT_TAG, String.valueOf(latLng.latitude)).replace(LNG_TAG, String.valueOf(latLng.longitude));
    }

    public static boolean hasLocationTag(String url) {
        return url != null && (url.contains(LAT_TAG) || url.contains(LNG_TAG));
    }
}
