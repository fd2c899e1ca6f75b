package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A seek bar whose touch handling can be switched off, so that only the code moves it.
 */
public class ControllableSeekBar extends SeekBar {
    private boolean mHandleTouch = true;

    public ControllableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandleTouch(boolean handleTouch) {
        mHandleTouch = handleTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While off, the event is reported as unhandled and never reaches the seek bar, so the
        // user cannot drag it. setProgress still moves it.
        return mHandleTouch && super.onTouchEvent(event);
    }
}
