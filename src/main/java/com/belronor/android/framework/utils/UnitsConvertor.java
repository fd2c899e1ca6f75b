package com.belronor.android.framework.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts display units with the system's display metrics, so it works without a Context.
 */
public final class UnitsConvertor {

    private UnitsConvertor() {
    }

    /**
     * Rounds to the nearest pixel. Example: 10 dp at density 1.5 gives 15 px.
     */
    public static int convertDipToPx(int dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * Keeps the fraction, with no rounding.
     */
    public static float convertDipToPx(double dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dip,
                Resources.getSystem().getDisplayMetrics());
    }
}
