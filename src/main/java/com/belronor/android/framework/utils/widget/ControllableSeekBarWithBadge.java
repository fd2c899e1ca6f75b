/*
 * Draws an optional text centred on the seek bar's thumb, on top of the normal bar drawing;
 * setting the text repaints the view, and a null text draws nothing.
 */
package com.belronor.android.framework.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A controllable seek bar that writes a short text (its badge) on its thumb.
 */
public class ControllableSeekBarWithBadge extends ControllableSeekBar {
    private final Paint mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String mBadgeText;

    public ControllableSeekBarWithBadge(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBadgePaint.setColor(Color.BLACK);
        mBadgePaint.setTextAlign(Paint.Align.CENTER);
        // Ten scaled pixels, so the badge follows the user's font size setting.
        mBadgePaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 10);
    }

    public void setBadgeText(String badgeText) {
        mBadgeText = badgeText;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBadgeText != null && getThumb() != null) {
            // Adding the left padding and taking away the thumb offset turns the thumb's bounds
            // into view x; the baseline sits a third of the text size below mid-height.
            canvas.drawText(mBadgeText, getPaddingLeft() + getThumb().getBounds().exactCenterX() - getThumbOffset(),
                    getHeight() / 2f + mBadgePaint.getTextSize() / 3, mBadgePaint);
        }
    }
}
