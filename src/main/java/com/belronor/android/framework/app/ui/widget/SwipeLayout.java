/*
 * Tracks sideways drags on its last child by moving that child's translationX between minus and
 * plus the drag distance. In pull-out mode it moves the view for the revealed edge along with it.
 * Both the intercept path and the touch path feed one tracker, which skips events it has already
 * seen, starts a drag once the finger passes the touch slop, and reports each stage to the
 * listeners. On release the surface snaps either fully open to that side or shut. The open state
 * is not stored; it is read back from the surface's translation.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * A row whose surface (its last child) slides sideways to show the view added for that edge
 * beneath it. A release past half the drag distance opens it, else it closes; a tap while closed
 * is a click.
 */
public class SwipeLayout extends FrameLayout {

    /**
     * How the view beneath shows: pulled in beside the surface, or lying still under it.
     */
    public enum ShowMode {
        LayDown, PullOut
    }

    /**
     * The edge a view beneath is revealed from.
     */
    public enum DragEdge {
        Left, Right
    }

    public enum Status {
        Open, Close, Middle
    }

    /**
     * Hears the stages of a swipe.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xVelocity, float yVelocity);
    }

    private final List<SwipeListener> mListeners = new ArrayList<SwipeListener>();
    /**
     * There is one view per edge, and adding a view for an edge again replaces the earlier one.
     * Negative offsets reveal the Right view and positive offsets the Left view.
     */
    private final Map<DragEdge, View> mDragViews = new EnumMap<DragEdge, View>(DragEdge.class);
    private final int mTouchSlop;
    private ShowMode mShowMode = ShowMode.PullOut;
    private boolean mSwipeEnabled = true;
    /**
     * Zero or less means the full width is used.
     */
    private int mDragDistance;
    private float mDownX;
    private float mStartOffset;
    private boolean mDragging;
    private VelocityTracker mVelocityTracker;
    /**
     * The time and action of the last tracked event; an event that reaches track twice is
     * recognised by them and skipped.
     */
    private long mLastEventTime = -1;
    private int mLastAction = -1;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public boolean isSwipeEnabled() {
        return mSwipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        mListeners.add(listener);
    }

    public void setShowMode(ShowMode showMode) {
        mShowMode = showMode;
    }

    public void setDragDistance(int distance) {
        mDragDistance = distance;
    }

    public void addDrag(DragEdge edge, View view) {
        mDragViews.put(edge, view);
    }

    private View getSurface() {
        return getChildAt(getChildCount() - 1);
    }

    private int getDragDistance() {
        // A set distance is capped at the width: with width 300, a distance of 120 gives 120 and a
        // distance of 500 gives 300.
        return mDragDistance > 0 ? Math.min(mDragDistance, getWidth()) : getWidth();
    }

    public Status getOpenStatus() {
        float offset = Math.abs(getSurface().getTranslationX());
        // A translation at or beyond the drag distance, on either side, counts as open.
        return offset == 0 ? Status.Close : offset >= getDragDistance() ? Status.Open : Status.Middle;
    }

    /**
     * Takes every touch while the row is not open, so a tap is the row's click; an open row leaves
     * taps to the view shown beneath.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        // Once a drag has started, the row intercepts even when it is open, so the child gets the
        // rest of the gesture as a cancel.
        return mDragging || getOpenStatus() != Status.Open;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean wasDragging = mDragging;
        track(event);
        if (wasDragging || mDragging) {
            // When the drag began during this event, super is sent a cancel, which drops the row's
            // pressed state so the drag never becomes a click.
            if (!wasDragging) {
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        // Returning true while swiping is enabled keeps the gesture coming here even when the row
        // is not clickable, so later moves can still start a drag.
        return super.onTouchEvent(event) || mSwipeEnabled;
    }

    private void track(MotionEvent event) {
        // An event seen by onInterceptTouchEvent comes to onTouchEvent too: it is tracked once.
        if (!mSwipeEnabled || (event.getEventTime() == mLastEventTime && event.getActionMasked() == mLastAction)) {
            return;
        }
        mLastEventTime = event.getEventTime();
        mLastAction = event.getActionMasked();
        // The tracker is made on the first tracked event and released on ACTION_UP.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                // The offset during a drag is measured from where the surface already sat, so an
                // open row can be dragged shut.
                mStartOffset = getSurface().getTranslationX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop) {
                    mDragging = true;
                    // Once the row claims the gesture, this stops parent views such as a list from
                    // taking it over.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Listeners are called over a copy, so the list may change during a call.
                    for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
                        // Starting from rest counts as opening; starting from any other offset
                        // counts as closing.
                        if (mStartOffset == 0) {
                            listener.onStartOpen(this);
                        } else {
                            listener.onStartClose(this);
                        }
                    }
                }
                if (mDragging) {
                    // The offset is clamped to plus or minus the drag distance: with distance 120,
                    // start 0 and dx -200, the offset is -120.
                    setOffset(Math.max(-getDragDistance(), Math.min(getDragDistance(), mStartOffset + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // The velocity is in pixels per second. It only goes to the listeners and does
                    // not change where the row settles.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float xVelocity = mVelocityTracker.getXVelocity();
                    float yVelocity = mVelocityTracker.getYVelocity();
                    for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
                        listener.onHandRelease(this, xVelocity, yVelocity);
                    }
                    float offset = getSurface().getTranslationX();
                    // The threshold is half the drag distance. With distance 120, an offset of -70
                    // settles at -120 (open on the right view), and an offset of 50 settles at 0.
                    settle(Math.abs(offset) * 2 >= getDragDistance() ? Math.signum(offset) * getDragDistance() : 0);
                    mDragging = false;
                }
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                break;
            default:
                break;
        }
    }

    private void setOffset(float offset) {
        getSurface().setTranslationX(offset);
        View beneath = mDragViews.get(offset < 0 ? DragEdge.Right : DragEdge.Left);
        if (beneath != null && mShowMode == ShowMode.PullOut) {
            // The view beneath is placed one full width past its edge and moved in by the offset,
            // so it follows the surface in from that side; with width 300, an offset of -120 puts
            // the right view at translation 180.
            beneath.setTranslationX(offset < 0 ? offset + getWidth() : offset - getWidth());
        }
        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
            // The vertical offset reported is always zero.
            listener.onUpdate(this, (int) offset, 0);
        }
    }

    private void settle(float offset) {
        // The row settles at once, with no animation; every listener hears onClose for an offset
        // of zero and onOpen for any other offset.
        setOffset(offset);
        for (SwipeListener listener : new ArrayList<SwipeListener>(mListeners)) {
            if (offset == 0) {
                listener.onClose(this);
            } else {
                listener.onOpen(this);
            }
        }
    }
}
