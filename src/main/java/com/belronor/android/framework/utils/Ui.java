package com.belronor.android.framework.utils;

import android.view.View;

/**
 * View lookup without casts.
 */
public class Ui {

    @SuppressWarnings("unchecked")
    public static <T extends View> T viewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }
}
