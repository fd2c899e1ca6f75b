// Stand-in for the Amazon Publisher Services SDK's AdRegistration: keeps the app key and the flags.
package com.amazon.device.ads;

public final class AdRegistration {
    private static String sAppKey;

    private AdRegistration() {
    }

    /**
     * Ignored here; the SDK logs.
     */
    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }

    public static void setAppKey(String appKey) {
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("empty app key");
        }
        sAppKey = appKey;
    }
}
