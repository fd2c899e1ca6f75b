/*
 * The two kinds of pressure centre, each with the letter getText returns ("H" or "L") and a colour
 * resource id.
 */
package com.belronor.android.framework.map.overlay.geodata.model;

import com.belronor.android.framework.R;

/**
 * The kinds of pressure centre, each with its symbol and colour.
 */
public enum PressureCenterType {
    HIGH("H", R.color.geo_pressure_center_high),
    LOW("L", R.color.geo_pressure_center_low);

    private final String mText;
    private final int mColorResId;

    PressureCenterType(String text, int colorResId) {
        mText = text;
        mColorResId = colorResId;
    }

    public CharSequence getText() {
        return mText;
    }

    public int getColorResId() {
        return mColorResId;
    }
}
