package com.belronor.android.framework.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permissions, asked from Android M on.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean isAndroidM() {
        // Runtime permission prompts exist only from API 23 on. Below that, permissions are
        // granted at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLocationPermissionsGranted(Context context) {
        // Only fine location is checked, so holding coarse location alone counts as not granted.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Opens the app's page in the system settings, where the user can grant what was refused.
     */
    public static void openPermissionSettings(Activity activity) {
        // The "package" URI with the app's own package name picks which app's page the settings
        // screen opens.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
