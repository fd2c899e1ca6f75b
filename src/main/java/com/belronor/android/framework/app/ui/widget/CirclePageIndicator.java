/*
 * Draws one circle per page of the attached pager's adapter, centred across the view's width,
 * filling the circle at the current page index and outlining each one when a stroke width is set.
 * The pager is read only for its item count and, when it is attached, for its current item. The
 * owner must call setCurrentItem to move the fill.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a view pager, the current one filled.
 */
public class CirclePageIndicator extends View {
    private final Paint mPagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentPage;
    private float mRadius;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius is 4 dp in pixels; at density 2 that is 8 px.
        mRadius = 4 * getResources().getDisplayMetrics().density;
        mPagePaint.setColor(Color.LTGRAY);
        mFillPaint.setColor(Color.WHITE);
        mStrokePaint.setStyle(Paint.Style.STROKE);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // Only the page shown at attach time is read here; later page changes reach the indicator
        // only through setCurrentItem.
        mCurrentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public void setCurrentItem(int item) {
        mCurrentPage = item;
        invalidate();
    }

    public void setStrokeWidth(float width) {
        mStrokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setPageColor(int color) {
        mPagePaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public float getRadius() {
        return mRadius;
    }

    public void setRadius(float radius) {
        mRadius = radius;
        // The radius sets the measured height, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter the count is zero, and onDraw draws nothing.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is whatever the parent offers; the height is the diameter plus the vertical
        // padding plus one pixel, so radius 8 with no padding gives 17 px.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        // Centres are three radii apart, which leaves one radius of space between circles. x is
        // the first centre of the row, centred in the view: width 100, radius 8 and 3 pages give
        // gap 24 and x = (100 - 48) / 2 = 26, so the centres are at 26, 50 and 74.
        float gap = 3 * mRadius;
        float x = (getWidth() - gap * (count - 1)) / 2;
        float y = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + i * gap, y, mRadius, i == mCurrentPage ? mFillPaint : mPagePaint);
            // With the paint's default stroke width of zero, no outline is drawn.
            if (mStrokePaint.getStrokeWidth() > 0) {
                canvas.drawCircle(x + i * gap, y, mRadius, mStrokePaint);
            }
        }
    }
}
