package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The title bar of a screen: its name on the header colour.
 */
public class ScreenTitleView extends TextView {

    /**
     * Only the two-argument constructor that layout inflation uses is defined.
     */
    public ScreenTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
