/*
 * Treats a device as a tablet when its smallest screen width is at least 600 dp. That width does
 * not depend on orientation.
 */
package com.belronor.android.framework.utils;

import android.content.Context;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceMetaInfoUtils {

    private static final int TABLET_SMALLEST_WIDTH_DP = 600;

    private DeviceMetaInfoUtils() {
    }

    public static boolean isTablet(Context context) {
        // A width of 600 dp counts as a tablet; 599 dp does not.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_SMALLEST_WIDTH_DP;
    }
}
