package com.belronor.android.framework.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * View helpers.
 */
public class UIUtils {

    public static void removeOnGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }
}
