package com.belronor.android.weather.ui.widget.checkbox;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The check box of the settings screens.
 */
public class CheckBox extends android.widget.CheckBox {

    /**
     * Only the layout-inflation constructor is declared.
     */
    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
