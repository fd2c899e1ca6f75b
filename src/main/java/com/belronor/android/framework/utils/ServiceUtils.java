package com.belronor.android.framework.utils;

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
        return System.currentTimeMillis();
    }

    /**
     * The MD5 digest in lower-case hex, or null when the platform has no MD5.
     */
    public static String getMd5Sum(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
