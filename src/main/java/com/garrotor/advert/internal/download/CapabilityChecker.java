/*
 * Answers whether the device can handle an advert feature named by a string key: sending SMS,
 * dialling, adding a calendar event, storing a picture or playing inline video. The SMS, dial and
 * calendar checks build a sample intent and pass it to IntentStarter.canStart. Picture storage
 * needs both the write permission and mounted external storage. Inline video is only a flag that
 * the caller supplies at construction and may change later.
 */
package com.garrotor.advert.internal.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.CalendarContract;

import com.garrotor.advert.internal.IntentStarter;

public class CapabilityChecker {
    private Context context;
    private boolean inlineVideoSupported;
    
    public CapabilityChecker(Context context, boolean isInlineVideoSupported) {
        this.context = context;
        inlineVideoSupported = isInlineVideoSupported;
    }

    /**
     * The match is exact and case-sensitive, so "SMS" or any unknown key returns false; a null
     * scheme throws NullPointerException from equals.
     */
    public boolean checkCapability(String scheme) {
        if (scheme.equals("sms")) {
            return canSendSms();
        } else if (scheme.equals("tel")) {
            return canDial();
        } else if (scheme.equals("calendar")) {
            return canAddCalendarEvent();
        } else if (scheme.equals("storePicture")) {
            return canStorePicture();
        } else if (scheme.equals("inlineVideo")) {
            return getInlineVideoSupported();
        }
        return false;
    }
    
    /**
     * checkCapability("inlineVideo") reads this field on every call, so a change here takes effect
     * on the next query.
     */
    public void setInlineVideoSupported(boolean isInlineVideoSupported) {
        inlineVideoSupported = isInlineVideoSupported;
    }

    public boolean canSendSms() {
        // Probes with a bare "sms:" address. The answer is whatever IntentStarter.canStart reports
        // for this intent.
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:"));
        return IntentStarter.canStart(context, intent);
    }

    public boolean canDial() {
        // Like canSendSms, this probes with an empty "tel:" address and returns whatever
        // IntentStarter.canStart reports.
        Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:"));
        return IntentStarter.canStart(context, intent);
    }

    public boolean canStorePicture() {
        int permissionCheck = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String externalStorageState = Environment.getExternalStorageState();
        // Both conditions must hold: a granted permission still gives false while storage is
        // unmounted or mounted read-only, because only MEDIA_MOUNTED counts.
        return permissionCheck == PackageManager.PERMISSION_GRANTED && externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    @SuppressLint("NewApi")
    public boolean canAddCalendarEvent() {
        // CalendarContract needs API 14, so older devices return false before touching it, which
        // is what makes the NewApi suppression hold.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.item/event");
        intent.setData(CalendarContract.Events.CONTENT_URI);
        return IntentStarter.canStart(context, intent);
    }
    
    public boolean getInlineVideoSupported() {
        return inlineVideoSupported;
    }
}
