package com.belronor.android.weather.ui.widget.checkbox;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Display-unit helpers of the check box widgets and the screens that lay out views in code.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * The whole pixels of a size in dp on the display of the resources.
     */
    public static int dpToPx(float dp, Resources resources) {
        // Rounds to the nearest pixel. For example, 10 dp at density 1.5 gives 15 px, and 0.3 px
        // gives 0.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
