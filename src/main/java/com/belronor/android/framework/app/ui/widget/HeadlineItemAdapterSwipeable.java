/*
 * Builds headline rows that can be swiped aside to show a hide button on either edge. Clicks,
 * opens, closes and dismissals go to a HeadlinesSwipeListener. A per-row decorator keeps two flags
 * to tell swipes from taps, turns a fast fling into an animated dismissal, and sends broadcasts
 * for a badge. One broadcast carries the opened row's screen bounds so the badge can disappear;
 * the other asks it to appear again. A downloaded thumbnail is shown only while swiping is
 * enabled, which HeadlineAdapter turns off when dismissal is disabled.
 */
package com.belronor.android.framework.app.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;

import com.belronor.android.framework.app.headlines.HeadlineDismissListener;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

public class HeadlineItemAdapterSwipeable extends HeadlineItemAdapterBaseImpl {

    /**
     * Receives open, close and dismiss events for every row this adapter builds.
     */
    private final HeadlinesSwipeListener mHeadlinesSwipeListener;

    public HeadlineItemAdapterSwipeable(Context context, HeadlineItem.HeadlinesContext headlinesContext, HeadlinesSwipeListener swipeListener) {
        super(context, headlinesContext);

        mHeadlinesSwipeListener = swipeListener;
    }

    @Override
    public View getView(final HeadlineItem headlineItem) {
        View view = super.getView(headlineItem);
        initSwipe(view, headlineItem);
        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.headline_bar_item_swipeable;
    }

    private void initSwipe(final View layout, final HeadlineItem headlineItem) {

        SwipeLayout swipeLayout = (SwipeLayout) Ui.viewById(layout, R.id.swipelayout);
        // Layouts without a swipe container are returned without any swipe handling.
        if (swipeLayout != null) {
            // Tag the swipe layout with the headline's unique id
            swipeLayout.setTag(headlineItem.getUniqueID());
            // The swipe surface gets the same opaque colour the base class gives the row.
            swipeLayout.findViewById(R.id.swipe_surface).
                    setBackgroundColor(getHeadlineItemBackgroundColor(headlineItem));

            // One decorator serves as the swipe listener, the click listener and the dismiss relay
            // for this row.
            final SwipeTouchClickDecorator gestureDecorator = new SwipeTouchClickDecorator(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    headlineItem.performInteraction(mHeadlinesContext);
                }
            },new HeadlineDismissListener() {
                @Override
                public void onDismiss(HeadlineItem item) {
                    // The argument is ignored and the captured headline is forwarded, so the fling
                    // path's null still reports the right item.
                    if (mHeadlinesSwipeListener != null) {
                        mHeadlinesSwipeListener.onDismiss(headlineItem);
                    }
                }
            }, headlineItem);
            swipeLayout.addSwipeListener(gestureDecorator);
            swipeLayout.setOnClickListener(gestureDecorator);
            // PullOut mode moves the hide button out alongside the surface. The drag distance is
            // 400 pixels.
            swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
            swipeLayout.setDragDistance(400);
            View hide = layout.findViewById(R.id.btn_hide);
            // The same hide view is registered for both edges, so a swipe either way reveals it.
            swipeLayout.addDrag(SwipeLayout.DragEdge.Right, hide);
            swipeLayout.addDrag(SwipeLayout.DragEdge.Left, hide);
            hide.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping hide dismisses first, which also asks the badge to appear, and then
                    // reports the row as closed.
                    gestureDecorator.onDismiss(headlineItem);
                    mHeadlinesSwipeListener.onClose(headlineItem);
                }
            });
        }
    }

    @Override
    protected void onThumbnailDownloaded(HeadlineItem headlineItem, View root) {
        SwipeLayout swipeLayout = (SwipeLayout) Ui.viewById(root, R.id.swipelayout);
        // When HeadlineAdapter has disabled swiping, the downloaded thumbnail and holder stay
        // hidden.
        if(swipeLayout.isSwipeEnabled()) {
            root.findViewById(R.id.headline_item_thumbnail).setVisibility(View.VISIBLE);
            root.findViewById(R.id.headline_item_video_holder).setVisibility(View.VISIBLE);
        }
    }

    private class SwipeTouchClickDecorator implements SwipeLayout.SwipeListener, View.OnClickListener, HeadlineDismissListener {

        /**
         * Set by any swipe movement and cleared 400 ms after release; while set, clicks are
         * ignored.
         */
        private boolean mSwipeFlag = false;

        /**
         * Set when opening starts and cleared on a normal release; a fling counts as a dismissal
         * only while it is set.
         */
        private boolean mStartOpenFlag = false;

        private final View.OnClickListener mClickListener;

        private final HeadlineItem mHeadlineItem;

        private final HeadlineDismissListener mDismissListener;

        /**
         * Fling speed, in the units SwipeLayout reports, above which a release dismisses the row.
         */
        private static final float VELOCITY_SWIPE_TO_DISMISS = 8998;

        private static final long DELAY_AFTER_SWIPE_TO_CLICK = 400;
        private static final long DELAY_AFTER_SWIPE_TO_DISMISS = 200;

        /**
         * Handler() binds to the looper of the thread that builds the row, where the delayed flag
         * reset will run.
         */
        private final Handler mHandler = new Handler();

        public SwipeTouchClickDecorator(View.OnClickListener onClickListener, HeadlineDismissListener dismissListener, HeadlineItem headlineItem) {
            mClickListener = onClickListener;
            mDismissListener = dismissListener;
            mHeadlineItem = headlineItem;
        }

        @Override
        public void onClick(View view) {
            // A tap counts only when no swipe happened recently and the row is fully closed.
            if (!mSwipeFlag && ((SwipeLayout) view).getOpenStatus() == SwipeLayout.Status.Close) {
                notifyBadgeMustAppear();
                mClickListener.onClick(view);
            }
        }

        @Override
        public void onStartOpen(SwipeLayout layout) {
            mSwipeFlag = true;
            mStartOpenFlag = true;
        }

        @Override
        public void onOpen(SwipeLayout layout) {
            // The status check skips callbacks that arrive while the row is not actually open.
            if (mHeadlinesSwipeListener != null && layout.getOpenStatus() == SwipeLayout.Status.Open) {
                mHeadlinesSwipeListener.onOpen(mHeadlineItem, layout);
            }
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
            mSwipeFlag = true;
            // A closing swipe asks the badge to reappear straight away.
            notifyBadgeMustAppear();
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (mHeadlinesSwipeListener != null && layout.getOpenStatus() == SwipeLayout.Status.Close) {
                // As with onOpen, the listener is told only when the layout has really reached the
                // closed state.
                mHeadlinesSwipeListener.onClose(mHeadlineItem);
            }
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
            mSwipeFlag = true;
        }

        @Override
        public void onHandRelease(final SwipeLayout layout, float xVelocity, float yVelocity) {

            // Example: with xVelocity -9500, the absolute value is above 8998, so the offset is
            // minus the layout width and both views slide off to the left.
            if (mStartOpenFlag && Math.abs(xVelocity) > VELOCITY_SWIPE_TO_DISMISS) {

                int offset = (0 > xVelocity ? -1 : 1) * layout.getWidth();

                // The container turns black behind the views as they slide out.
                layout.setBackgroundColor(Color.BLACK);
                layout.findViewById(R.id.btn_hide).animate().setDuration(DELAY_AFTER_SWIPE_TO_DISMISS)
                        .translationX(offset).start();
                layout.findViewById(R.id.swipe_surface).animate().setDuration(DELAY_AFTER_SWIPE_TO_DISMISS)
                        .translationX(offset).setListener(new AnimatorListenerAdapter() {

                            @Override
                            public void onAnimationEnd(Animator animation) {

                                super.onAnimationEnd(animation);
                                // Once the slide finishes, the row is reported closed, then
                                // dismissed through the relay (the null becomes the captured
                                // item), then the badge is asked to appear.
                                mHeadlinesSwipeListener.onClose(mHeadlineItem);
                                mDismissListener.onDismiss(null);
                                notifyBadgeMustAppear();
                            }
                        }).start();
            } else {
                // && binds tighter than ||, so this means fully open, or half open while an open
                // gesture began.
                if (layout.getOpenStatus() == SwipeLayout.Status.Open ||
                        layout.getOpenStatus() == SwipeLayout.Status.Middle && mStartOpenFlag) {
                    notifyBadgeMustDisappear(layout);
                }
                // Clearing the swipe flag later keeps the tap that ends a swipe from counting as a
                // click; the open flag is cleared at once.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeFlag = false;
                    }
                }, DELAY_AFTER_SWIPE_TO_CLICK);
                mStartOpenFlag = false;
            }
        }

        @Override
        public void onDismiss(HeadlineItem headlineItem) {
            // Dismissal through the hide button or a fling always ends with the badge being asked
            // to appear.
            mDismissListener.onDismiss(headlineItem);
            notifyBadgeMustAppear();
        }

        private void notifyBadgeMustDisappear(View swipeLayout) {

            final Intent intent = new Intent("action.local.dismiss");
            int[] location = new int[2];
            swipeLayout.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            // Bounds are in screen coordinates: a row at (0, 300) sized 1080x150 gives Rect(0,
            // 300, 1080, 450).
            final Rect bounds = new Rect(x, y, x + swipeLayout.getWidth(), y + swipeLayout.getHeight());
            intent.putExtra("arg.bounds", bounds);
            // This is an ordinary context broadcast, delivered to every receiver registered for
            // the action.
            mContext.sendBroadcast(intent);
        }

        private void notifyBadgeMustAppear() {
            final Intent intent = new Intent("action.local.show");
            mContext.sendBroadcast(intent);
        }
    }


    public interface HeadlinesSwipeListener extends HeadlineDismissListener {

        /**
         * Called when user open headline item.
         */
        void onOpen(HeadlineItem headlineItem, SwipeLayout layout);

        /**
         * Called when user close headline item.
         */
        void onClose(HeadlineItem headlineItem);
    }
}
