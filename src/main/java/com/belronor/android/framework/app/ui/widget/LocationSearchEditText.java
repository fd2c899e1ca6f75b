package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the location search screen.
 */
public class LocationSearchEditText extends EditText {

    public LocationSearchEditText(Context context, AttributeSet attrs) {
        // Only the inflation constructor exists, so this field is made from layouts.
        super(context, attrs);
    }
}
