package com.belronor.android.framework.utils;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Date and time formatting by the device's settings.
 */
public class DateTimeHelper {

    /**
     * The 24-hour pattern when the device uses the 24-hour clock, else the 12-hour one.
     */
    public static String chooseFormat(int pattern12hResId, int pattern24hResId, Context context) {
        // Both ids name string resources holding date patterns. The device setting is read on
        // every call, so a changed clock preference applies at once.
        return context.getString(DateFormat.is24HourFormat(context) ? pattern24hResId : pattern12hResId);
    }
}
