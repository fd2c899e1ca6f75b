package com.belronor.android.framework.utils;

import android.text.TextUtils;

/**
 * String helpers for display texts.
 */
public final class StringsHelper {

    private StringsHelper() {
    }

    public static String capitalizeFirstLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Character.toUpperCase(text.charAt(0)) + text.substring(1);
    }
}
