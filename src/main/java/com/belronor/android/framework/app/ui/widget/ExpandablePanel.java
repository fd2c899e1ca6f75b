/*
 * A vertical panel whose content child animates between a collapsed start height and its full
 * measured height. Taps on a handle child, vertical drags on the panel, or clicks on a shadow
 * child drive it, and the shadow's dimming tracks how far open the content is.
 * onInterceptTouchEvent decides whether a gesture stays with the children or goes to onTouchEvent,
 * which resizes the content's layout height live and on release calls toggle to animate to an end
 * state. A headlines observer, registered only while attached, turns opening on or off from the
 * count of active, undismissed headlines and whether any has a thumbnail. mExpanded,
 * mContentHeight and mCollapsedHeightStart are shared by the animation, shadow alpha and saved
 * state, and onFinishInflate must resolve the children before any measure, toggle or height setter
 * runs.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Expandable layout with adjustable height
 */
public class ExpandablePanel extends LinearLayout {
    /**
     * Releases within this many milliseconds of ACTION_DOWN return straight from
     * onInterceptTouchEvent; longer presses fall through to the ACTION_CANCEL branch and report
     * FOCUS_UP a second time.
     */
    private static final int MAX_CLICK_DURATION = 300;
    @SuppressWarnings ("UnusedDeclaration")
    public static final int EXPANDABLE_PANEL_VISIBILITY_DURATION = 400;
    /**
     * TAP_THRESHOLD converted from dp to pixels with the screen density and rounded, e.g. 50 × 2.0
     * + 0.5 gives 100 px on a density-2 screen.
     */
    private final int mTapThreshold;
    private final int mHandleId;
    private final int mContentId;
    private static final int DEFAULT_FADE_COLOR = 0x99000000;
    /**
     * Offset used by updateContentView to slide the whole panel up out of view when no headline
     * remains.
     */
    private final int mDefCollapsedHeight;
    private int mShadowId;
    private int mRevealId;
    private View mHandle;
    private View mContent;
    private View mShadow;
    private HiddenHeadlineTextView mRevealView;
    /**
     * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; it is the origin for the move
     * threshold there and the reference for drag direction in onTouchEvent.
     */
    private int mInitialMotionY;
    private long mStartClickTime;
    /**
     * Y of the handle's own ACTION_DOWN, in the handle's coordinates; reset to Float.MIN_VALUE on
     * ACTION_UP and ACTION_CANCEL.
     */
    private float mHandleButtonInitialMotionY;
    /**
     * Raw pixel distance, not scaled by density, beyond which a vertical move counts as a drag
     * both on the handle and in interception.
     */
    private static final int MOVE_THRESHOLD = 30;
    private static final int TAP_THRESHOLD = 50;
    private boolean mIsUsingDragViewTouchEvents;
    /**
     * ARGB colour whose alpha byte is scaled by mSlideOffset to tint the shadow child.
     */
    private int mCoveredFadeColor = DEFAULT_FADE_COLOR;
    private boolean mExpanded = false;
    /**
     * Set after a state restore and cleared when any toggle animation ends; callers read it
     * through isExpandablePanelRestored.
     */
    private boolean mExpandablePanelRestore = false;
    private boolean mIsShadowInteractive = true;

    /**
     * Written by drags, setCollapsedHeight and state restore; toggle and the drag bounds use
     * mCollapsedHeightStart instead.
     */
    private int mCollapsedHeight = 0;
    private int mCollapsedHeightStart = 0;
    private int mCollapsedBottomPadding = 0;
    /**
     * Full expanded height of the content, recomputed in onMeasure; it stays 0 until a measure
     * yields a positive value.
     */
    private int mContentHeight = 0;
    private int mAnimationDuration = 0;
    private boolean mIsTouchEventEnable = true;
    /**
     * Internal listener that fans expand and collapse callbacks out to mListeners and updates the
     * shadow's clickability.
     */
    private DefaultOnExpandListener mDefaultOnExpandListener = new DefaultOnExpandListener();
    /**
     * A HashSet, so adding the same listener twice registers it once and callback order is not
     * defined.
     */
    private Set<OnExpandListener> mListeners = new HashSet<OnExpandListener>();
    private Set<VisibilityChangeListener> mVisibilityChangeListener = new HashSet<VisibilityChangeListener>();
    /**
     * Float.MIN_VALUE marks that no move has been recorded in the current gesture; it is the
     * smallest positive float, not a negative number.
     */
    private float mLastY = Float.MIN_VALUE;
    /**
     * Fraction of the way from the start height to the content height, 0 when collapsed and 1 when
     * fully open; it scales the shadow's alpha.
     */
    private float mSlideOffset = 1;
    /**
     * Becomes true once a finger on the handle moves more than MOVE_THRESHOLD; while the panel is
     * expanded this sends the handle's events to the panel's onTouchEvent.
     */
    private boolean isHandleButtomEnable = false;
    private ExpandablePanelFocusChanged mExpandablePanelFocusChanged;
    /**
     * Set by a click on the reveal view and consumed and cleared by revealIfNeeded.
     */
    private boolean mFlagRevealNeeded;
    private HeadlineStateObserver mHeadlineStateObserver;

    private FadeInOutAnimation mFadeInOutAnimation;

    /**
     * Reads the layout attributes. Handle, content, shadow and reveal ids are all required, and a
     * missing one throws IllegalArgumentException before any id is stored. The animation duration
     * defaults to 300 ms, and the child views themselves are looked up later in onFinishInflate.
     */
    public ExpandablePanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandablePanel, 0, 0);

        // The start height is copied from this value, so a later setCollapsedHeight does not move
        // the collapse target.
        mCollapsedHeight = (int) a
                .getDimension(
                        R.styleable.ExpandablePanel_panelCollapsedHeight,
                        0.0f);
        mCollapsedHeightStart = mCollapsedHeight;
        mAnimationDuration = a.getInteger(
                R.styleable.ExpandablePanel_panelAnimationDuration, 300);
        mCollapsedBottomPadding = a.getDimensionPixelSize(
                R.styleable.ExpandablePanel_panelCollapsedBottomPadding, 0);

        final float density = getResources().getDisplayMetrics().density;
        mTapThreshold = (int) (TAP_THRESHOLD * density + 0.5f);

        mDefCollapsedHeight = getResources().getDimensionPixelSize(
                R.dimen.headline_bar_collapsed_height);

        int handleId = a.getResourceId(
                R.styleable.ExpandablePanel_panelHandle, 0);
        if (handleId == 0) {
            throw new IllegalArgumentException(
                    "The handle attribute is required and must refer "
                            + "to a valid child.");
        }

        int contentId = a.getResourceId(
                R.styleable.ExpandablePanel_panelContent, 0);
        if (contentId == 0) {
            throw new IllegalArgumentException(
                    "The content attribute is required and must refer "
                            + "to a valid child.");
        }

        int shadowId = a.getResourceId(
                R.styleable.ExpandablePanel_panelShadow, 0);
        if (shadowId == 0) {
            throw new IllegalArgumentException(
                    "The shadow attribute is required and must refer "
                            + "to a valid child.");
        }

        int revealId = a.getResourceId(R.styleable.ExpandablePanel_panelReveal, 0);
        if (revealId == 0) {
            throw new IllegalArgumentException(
                    "The shadow attribute is required and must refer "
                            + "to a valid child.");
        }

        mHandleId = handleId;
        mContentId = contentId;
        mShadowId = shadowId;
        mRevealId = revealId;

        // Asks the framework to call onSaveInstanceState for this view; as with any view, the
        // state is only saved when the panel has an id.
        setSaveEnabled(true);

        // Recycled only after every attribute has been read, since a TypedArray must not be used
        // once recycled.
        a.recycle();

        // Created here but only registered with the headlines manager while the panel is attached
        // to a window.
        mHeadlineStateObserver = new HeadlineStateObserver();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal in onDetachedFromWindow, so the manager holds no
        // reference to a detached panel.
        getHeadlinesManager().registerHeadlinesUpdatesListener(mHeadlineStateObserver);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getHeadlinesManager().unregisterHeadlinesUpdatesListener(mHeadlineStateObserver);
    }

    private HeadlinesManager getHeadlinesManager() {
        // The cast throws ClassCastException if the application object is of another type.
        return ((WSIApp) getContext().getApplicationContext()).getHeadlinesManager();
    }

    /**
     * Recomputes whether the panel may be opened on every headline update, and keeps the thumbnail
     * flag and total count that revealIfNeeded and updateContentView read.
     */
    private class HeadlineStateObserver implements HeadlinesUpdatesListener {
        boolean hasItemWithTgumbnail = false;
        int totalCount = 0;

        @Override
        public void onHeadlineUpdated(final WSILocation location,
                                      final Set<HeadlineItem> activeHeadlineItems) {
            // Both counts restart at zero on each update. An empty set leaves totalCount equal to
            // dismissedCount, which reaches the final else branch and disables opening.
            hasItemWithTgumbnail = false;
            int dismissedCount = 0;
            totalCount = 0;
            final HeadlinesManager headlinesManager = getHeadlinesManager();
            final Iterator<HeadlineItem> it = activeHeadlineItems.iterator();
            while (it.hasNext()) {
                final HeadlineItem item = it.next();
                if (headlinesManager.isDismissed(item)) {
                    dismissedCount++;
                } else if (!TextUtils.isEmpty(item.getThumbnailUrl())){
                    hasItemWithTgumbnail = true;
                }
                totalCount++;
            }

            // With exactly one visible headline, opening is enabled only when that headline has a
            // thumbnail, e.g. 3 items with 2 dismissed. With two or more visible, e.g. 4 items
            // with 1 dismissed, the switch below runs.
            if (totalCount != dismissedCount) {
                if (totalCount - dismissedCount == 1) {
                    if (isExpanded()) {
                        if (!hasItemWithTgumbnail) {
                            setOpenEnabled(false);
                        } else {
                            setOpenEnabled(true);
                        }
                    } else {
                        setOpenEnabled(hasItemWithTgumbnail);
                    }
                } else {

                    // Reached only with at least two undismissed headlines, so totalCount is at
                    // least 2 here; for example 5 items with none dismissed take the default case
                    // and enable opening.
                    switch (totalCount) {
                        case 0:
                            setOpenEnabled(false);
                            break;
                        case 1:
                            setOpenEnabled(dismissedCount == totalCount);
                            break;
                        case 2:
                            if (totalCount - dismissedCount > 1) {
                                setOpenEnabled(true);
                            } else {
                                setOpenEnabled(hasItemWithTgumbnail);
                            }
                            setOpenEnabled(true);
                            break;
                        default:
                            setOpenEnabled(totalCount != dismissedCount);
                            break;
                    }
                }
            } else {
                setOpenEnabled(false);
            }
        }

        /**
         * Opening is controlled by two switches together: whether the shadow becomes clickable on
         * expand, and whether the panel's touch handlers act or defer to LinearLayout.
         */
        private void setOpenEnabled(final boolean enable) {
            setShadowInteractive(enable);
            setTouchEventEnable(enable);
        }
    }

    /**
     * Set is TouchEventEnable flag to be enabled/disabled;
     * when disabled ExpandablePanel doesn't handle {@link MotionEvent}
     *
     * @param isEnable enable/disable toggle
     */
    public void setTouchEventEnable(final boolean isEnable) {
        // When false, onInterceptTouchEvent and onTouchEvent defer to LinearLayout, so drags no
        // longer resize the content.
        mIsTouchEventEnable = isEnable;
    }

    /**
     * Set if child views keep their drag {@link MotionEvent}s; if disabled,
     * drags are intercepted and passed to {@link ExpandablePanel#onTouchEvent(MotionEvent)}
     * default - false;
     *
     * @param enabled enable/disable toggle
     */
    public void setEnableDragViewTouchEvents(boolean enabled) {
        // Also reset to false whenever the handle is dragged on an expanded panel.
        mIsUsingDragViewTouchEvents = enabled;
    }

    /**
     * Read only when the panel expands, to decide whether the shadow takes clicks; an already
     * expanded panel keeps its current clickability.
     */
    public void setShadowInteractive(final boolean isShadowInteractive) {
        mIsShadowInteractive = isShadowInteractive;
    }

    /**
     * Sets the color used to fade background
     *
     * @param color
     *            Should be ARGB
     */
    public void setCoveredFadeColor(final int color) {
        // The shadow takes the new colour at its next initShadow call, which happens during drags,
        // toggle animations and collapse; invalidate only redraws the panel itself.
        mCoveredFadeColor = color;
        invalidate();
    }

    /**
     * Adds an object to receive callbacks when the headers are opened or closed
     */
    public void setOnExpandListener(final OnExpandListener onExpandListener) {
        // The listener is added to the set, not swapped in; null entries are skipped when
        // callbacks fire.
        mListeners.add(onExpandListener);
    }

    /**
     * Sets start value for the collapsed height (reinitialize start)
     *
     * @param collapsedHeight
     *            New start value
     */
    public void setStartCollapsedHeight(final int collapsedHeight) {
        // Also snaps the content's layout height to the new start value at once, with no animation
        // and no change to mExpanded; mContent must already be resolved by onFinishInflate.
        mCollapsedHeightStart = collapsedHeight;
        initHeaderSize();
        requestLayout();
    }

    /**
     * Sets new value for the collapsed height
     *
     * @param collapsedHeight
     *            New value
     */
    public void setCollapsedHeight(final int collapsedHeight) {
        // Only stores the value and relayouts; the collapse target stays mCollapsedHeightStart.
        mCollapsedHeight = collapsedHeight;
        requestLayout();
    }

    /**
     * Acts only after the reveal view was clicked. It slides the panel back to translation 0 over
     * 100 ms and expands it if collapsed and either a headline has a thumbnail or more than one
     * headline exists. Clearing the flag makes later calls do nothing until the next reveal click.
     */
    public void revealIfNeeded() {
        if (mFlagRevealNeeded) {
            animate().
                    translationY(0).
                    setDuration(100).
                    start();
            if (!isExpanded() && (mHeadlineStateObserver.hasItemWithTgumbnail
                    || mHeadlineStateObserver.totalCount > 1)) {
                toggle();
            }
            mFlagRevealNeeded = false;
        }
    }

    /**
     * Reapplies the measured full height to the content; a value of 0 means not yet measured and
     * leaves the height as it is. With no visible items the panel slides up by
     * mDefCollapsedHeight, and with one item it slides back to 0 if it was shifted. In both cases,
     * when no headline has a thumbnail, toggle flips the state whichever way it currently is.
     */
    public void updateContentView(final int notDismissedItemsNumber) {

        final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
        if (mContentHeight > 0) {
            lp.height = mContentHeight;
        }
        mContent.setLayoutParams(lp);

        if (notDismissedItemsNumber <= 1) {
            if (notDismissedItemsNumber == 0) {
                animate().
                        translationY(-mDefCollapsedHeight).
                        setDuration(100).
                        start();
            } else if (getTranslationY() != 0) {
                animate().
                        translationY(0).
                        setDuration(100).
                        start();
            }
            if (!mHeadlineStateObserver.hasItemWithTgumbnail) {
                toggle();
            }
        }
    }

    /**
     * Sets new value for the animation duration
     *
     * @param animationDuration
     *            New value
     */
    public void setAnimationDuration(final int animationDuration) {
        // Takes effect on the next toggle; an animation already running keeps its duration.
        mAnimationDuration = animationDuration;
    }

    /**
     * Sets new value for the bottom padding
     *
     * @param bottomPadding
     *            New value
     */
    public void setCollapsedBottomPadding(final int bottomPadding) {
        mCollapsedBottomPadding = bottomPadding;
        // The padding enters the content height calculation in onMeasure; invalidate only redraws,
        // so the new value applies at the next measure.
        invalidate();
    }

    /**
     * Returns true if the panel is expanded, false otherwise.
     */
    public boolean isExpanded() {
        return mExpanded;
    }

    public boolean isExpandablePanelRestored() {
        return mExpandablePanelRestore;
    }

    public void setExpandablePanelRestore(boolean expandablePanelRestore) {
        this.mExpandablePanelRestore = expandablePanelRestore;
    }

    /**
     * Holds a single callback; a new one replaces the old, and null stops the notifications.
     */
    public void setExpandablePanelFocusChanged(
            ExpandablePanelFocusChanged expandablePanelFocusChanged) {
        mExpandablePanelFocusChanged = expandablePanelFocusChanged;
    }

    /**
     * Toggles the expandable between it's expanded and collapsed states
     */
    public synchronized void toggle() {

        // The animation starts from the content's current layout height, so a toggle after a
        // partial drag continues from where the finger left off. Expanding targets mContentHeight
        // and collapsing targets mCollapsedHeightStart, and listeners are notified before the
        // animation starts.
        Animation expandAnimation;

        if (mExpanded) {
            expandAnimation = new ExpandAnimation(mContent.getLayoutParams().height, mCollapsedHeightStart);
            mDefaultOnExpandListener.onCollapse(mHandle, mContent);
        } else {
            expandAnimation = new ExpandAnimation(mContent.getLayoutParams().height, mContentHeight);
            mDefaultOnExpandListener.onExpand(mHandle, mContent);
        }

        expandAnimation.setDuration(mAnimationDuration);
        // The listener only clears the restored flag once the height animation finishes.
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {
                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    mExpandablePanelRestore = false;
                }
            });
        mContent.startAnimation(expandAnimation);
        // The flag flips as soon as the animation starts, so isExpanded reports the target state
        // during the animation.
        mExpanded = !mExpanded;
    }

    /**
     * Does nothing when the panel already has the requested visibility. Showing grows the panel
     * from 0 to the start collapsed height and then switches it to WRAP_CONTENT, while hiding
     * shrinks it from its current height to 0 and then sets GONE. The animation casts the panel's
     * layout params to RelativeLayout.LayoutParams, so the panel must sit in a RelativeLayout.
     */
    public void setVisibilityWithAnimation(int visibility) {
        if (visibility != getVisibility()) {
            if (visibility == VISIBLE) {
                mFadeInOutAnimation = new FadeInOutAnimation(this, FadeInOutAnimation.EXPAND);
                mFadeInOutAnimation.setHeight(mCollapsedHeightStart);
            } else {
                mFadeInOutAnimation = new FadeInOutAnimation(this, FadeInOutAnimation.COLLAPSE);
            }
            startAnimation(mFadeInOutAnimation);
        }
    }

    public boolean isVisibilityAnimationEnded() {
        // Also true when no visibility animation has ever been started.
        return mFadeInOutAnimation == null || mFadeInOutAnimation.hasEnded();
    }

    public void setVisibilityChangeListener(final VisibilityChangeListener l) {
        mVisibilityChangeListener.add(l);
    }

    /**
     * Checks equality of the expanded content height and collapsed(start) height
     *
     * @return true - equals, false - differ
     */
    public boolean isExpandedHeightEqualsWithStartHeight() {
        // True, for example, when the content measured no taller than the start height, so
        // expanding would change nothing visible.
        return mContentHeight == mCollapsedHeightStart;
    }

    @Override
    protected void onVisibilityChanged(final View changedView, final int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mVisibilityChangeListener != null) {
            // Android also calls this when an ancestor's visibility changes, so changedView may be
            // another view; every listener gets the new visibility value.
            for (final VisibilityChangeListener l : mVisibilityChangeListener) {
                l.onVisibilityChanged(visibility);
            }
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Collects the flags, heights, shadow colour, translation and every child's hierarchy
        // state into one object, because dispatchSaveInstanceState below saves only this view.
        // initShadow recomputes the slide offset first so the saved colour matches the current
        // content height.
        final Parcelable superState = super.onSaveInstanceState();
        final ExpandablePanelState state = new ExpandablePanelState(superState);
        state.mExpanded = mExpanded;
        state.mIsUsingDragViewTouchEvents = mIsUsingDragViewTouchEvents;
        state.mCollapsedHeightStart = mCollapsedHeightStart;
        state.mCollapsedHeight = mCollapsedHeight;
        state.mContentHeight = mContentHeight;
        initShadow();
        state.mShadowColor = getShadowColor();
        state.childrenStates = new SparseArray();
        state.mTranslateY = getTranslationY();
        // Each child writes its subtree into one shared array keyed by view id; views without an
        // id are not saved by saveHierarchyState.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(state.childrenStates);
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        // The cast expects the object built by onSaveInstanceState above; state of another type
        // throws ClassCastException.
        final ExpandablePanelState newState = (ExpandablePanelState) state;
        super.onRestoreInstanceState(newState.getSuperState());
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(newState.childrenStates);
        }
        mExpanded = newState.mExpanded;
        // Marks the panel as restored until the next toggle animation ends.
        mExpandablePanelRestore = true;
        mIsUsingDragViewTouchEvents = newState.mIsUsingDragViewTouchEvents;
        mCollapsedHeightStart = newState.mCollapsedHeightStart;
        mCollapsedHeight = newState.mCollapsedHeight;
        mContentHeight = newState.mContentHeight;
        // The saved colour is applied as it was; the content's layout height is not set here.
        mShadow.setBackgroundColor(newState.mShadowColor);
        // The shadow takes clicks only when restored as expanded, and a click then collapses the
        // panel through toggle.
        mShadow.setClickable(mExpanded);
        if (mExpanded) {
            mShadow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle();
                }
            });
        }
        setTranslationY(newState.mTranslateY);
    }

    /**
     * Saves only self state - doesn't save the state of its children views
     * because all children views are saved in onSaveInstanceState()
     * and their state would be restored twice -
     * in onRestoreInstanceState() and in dispatchRestoreInstanceState()
     *
     * @param container SparseArray
     */
    @Override
    protected void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        super.dispatchFreezeSelfOnly(container);
    }

    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Counterpart of the freeze above: only this view's own state is restored here, and the
        // children are restored from onRestoreInstanceState.
        super.dispatchThawSelfOnly(container);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Resolves the children named by the attributes; a missing handle or content child throws
        // IllegalArgumentException.
        mHandle = findViewById(mHandleId);
        if (mHandle == null) {
            throw new IllegalArgumentException(
                    "The handle attribute is must refer to an"
                            + " existing child.");
        }

        mHandle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggle();
                }
            }
        );

        // Watches vertical movement on the handle: ACTION_DOWN records y, a move beyond
        // MOVE_THRESHOLD marks a drag, and UP or CANCEL resets both. Returning
        // mHandle.onTouchEvent keeps the handle's normal handling, so a plain tap still reaches
        // the click listener above.
        mHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                float y = event.getY();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        mHandleButtonInitialMotionY = y;
                        break;
                    case MotionEvent.ACTION_UP:
                        mHandleButtonInitialMotionY = Float.MIN_VALUE;
                        isHandleButtomEnable = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dy = y - mHandleButtonInitialMotionY;
                        if (Math.abs(dy) > MOVE_THRESHOLD) {
                            isHandleButtomEnable = true;
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mHandleButtonInitialMotionY = Float.MIN_VALUE;
                        isHandleButtomEnable = false;
                        break;
                    default:
                        break;
                }
                if (mExpanded && isHandleButtomEnable) {
                    // dragging the handle of an expanded panel resizes the panel itself
                    mIsUsingDragViewTouchEvents = false;
                    return onTouchEvent(event);
                }
                return mHandle.onTouchEvent(event);
            }
        });

        mContent = findViewById(mContentId);
        if (mContent == null) {
            throw new IllegalArgumentException(
                    "The content attribute must refer to an"
                            + " existing child.");
        }

        mShadow = findViewById(mShadowId);
        // Shadow clicks toggle the panel, but the shadow only takes clicks while expanded.
        mShadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        // Must follow setOnClickListener, which makes an Android view clickable; the shadow starts
        // non-clickable until the panel expands.
        mShadow.setClickable(false);

        // The reveal child must be a HiddenHeadlineTextView. Its click raises content and handle
        // above the other children and arms revealIfNeeded.
        mRevealView = (HiddenHeadlineTextView) Ui.viewById(this, mRevealId);
        mRevealView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContent.bringToFront();
                mHandle.bringToFront();
                mFlagRevealNeeded = true;
            }
        });

        // The content starts at the start collapsed height.
        initHeaderSize();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Measuring the content with an UNSPECIFIED spec of size 0 gives its natural height.
        // getHeight is the panel's height from the previous layout, so on the first pass (height
        // 0) mContentHeight stays unchanged. For a panel 800 tall with padding 100, content
        // wanting 1000 gets 700, and content wanting 500 gets 500.
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);

        if (getHeight() < mContent.getMeasuredHeight() + mCollapsedBottomPadding) {
            if (getHeight() - mCollapsedBottomPadding > 0) {
                mContentHeight = getHeight() - mCollapsedBottomPadding;
            }
        } else {
            if (mContent.getMeasuredHeight() > 0) {
                mContentHeight = mContent.getMeasuredHeight();
            }
        }
        // Then the normal LinearLayout measure runs over all children with the real specs.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {

        boolean isIntercepted = false;

        // With touch disabled, the decision is left to LinearLayout.
        if (!mIsTouchEventEnable) {
            isIntercepted = super.onInterceptTouchEvent(ev);
        } else {

            final int action = MotionEventCompat.getActionMasked(ev);
            final float y = ev.getY();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mInitialMotionY = (int) y;
                    // Start time of the press in milliseconds, used by the release check below.
                    mStartClickTime = Calendar.getInstance().getTimeInMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // When children keep their drags, moves are left to LinearLayout's default
                    // interception.
                    if (mIsUsingDragViewTouchEvents) {
                        return super.onInterceptTouchEvent(ev);
                    }
                    final float dy = y - mInitialMotionY;
                    // Once the finger is more than MOVE_THRESHOLD pixels from the down position,
                    // interception sends the rest of the gesture to onTouchEvent; e.g. down at 200
                    // and a move to 235 give dy 35, which exceeds 30.
                    if (Math.abs(dy) > MOVE_THRESHOLD) {
                        return true;
                    }
                    // a short move is handled like a release
                case MotionEvent.ACTION_UP:
                    onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                    // A short press returns false at once, and a longer one falls into the cancel
                    // branch; either way the event stays with the child.
                    long clickDuration = Calendar.getInstance().getTimeInMillis() - mStartClickTime;

                    if (clickDuration < MAX_CLICK_DURATION) {
                        return false;
                    }
                case MotionEvent.ACTION_CANCEL:
                    onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                    break;
                default:
                    break;
            }
        }

        // Reached after DOWN, CANCEL or other actions, or when touch is disabled; it is false
        // unless LinearLayout chose to intercept.
        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        // Events handled here stay with the panel; DOWN, CANCEL and other actions are reported as
        // unhandled so the parent may process them.
        boolean isHandled = true;

        if (!mIsTouchEventEnable) {
            isHandled = super.onTouchEvent(event);
        } else {

            final int action = MotionEventCompat.getActionMasked(event);
            final float y = event.getY();

            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // mLastY is compared with the value set on ACTION_UP and ACTION_CANCEL. The
                    // first move after that only records the position.
                    if (mLastY != Float.MIN_VALUE) {
                        final float dy = y - mLastY;
                        final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
                        // Direction is judged against the down position. When the last point is
                        // above it, any step is applied as long as the height stays at or above
                        // the start height; otherwise a step is applied only while it keeps the
                        // height below mContentHeight. E.g. start 100, content 600, height 300 and
                        // dy −50 give 250.
                        if (mInitialMotionY > mLastY) {
                            if (!((lp.height + dy) < mCollapsedHeightStart)) {
                                lp.height += dy;
                            }
                        } else {
                            if ((mContentHeight > (lp.height + dy))) {
                                lp.height += dy;
                            }
                        }

                        // Clamping keeps the height within mCollapsedHeightStart to mContentHeight
                        // even after a large step.
                        if (lp.height > mContentHeight) {
                            lp.height = mContentHeight;
                        } else if (lp.height < mCollapsedHeightStart){
                            lp.height = mCollapsedHeightStart;
                        }

                        // The layout params object is changed now, but applying it and the shadow
                        // update are queued to run after this event returns; several moves before
                        // the queue runs apply the latest height.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                mCollapsedHeight = lp.height;
                                mContent.setLayoutParams(lp);
                                initShadow();
                            }
                        });
                        onFocusChanged(ExpandablePanelFocusChanged.FOCUS_MOVE);
                        invalidate();
                    }

                    mLastY = y;
                    break;
                case MotionEvent.ACTION_UP:
                    onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                    // Measures the whole drag from the down point to the last move. Below
                    // mTapThreshold, mExpanded is flipped first so toggle returns the panel to its
                    // state before the gesture. E.g. an expanded panel moved 40 px with a 100 px
                    // threshold sets the flag false, then toggle animates back to full height and
                    // sets it true again.
                    final float dy1 = mLastY - mInitialMotionY;
                    if (Math.abs(dy1) < mTapThreshold) {
                        mExpanded = !mExpanded;
                    }
                    toggle();
                    mLastY = Float.MIN_VALUE;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    onFocusChanged(ExpandablePanelFocusChanged.FOCUS_UP);
                    mLastY = Float.MIN_VALUE;
                    isHandled = false;
                    break;
                case MotionEvent.ACTION_DOWN:
                default:
                    isHandled = false;
                    break;
            }
        }
        return isHandled;
    }

    /**
     * Forwards the gesture phase to the single focus callback, if one is set.
     */
    private void onFocusChanged(int event) {
        if (mExpandablePanelFocusChanged != null) {
            mExpandablePanelFocusChanged.onFocusChanged(event);
        }
    }

    /**
     * Animates the content's layout height linearly over interpolated time and recolours the
     * shadow each frame; e.g. start 100, end 600 and time 0.5 give 350.
     */
    private class ExpandAnimation extends Animation {
        // Start height of the content
        private final int mStartHeight;
        // How much the height changes from mStartHeight
        private final int mDeltaHeight;

        /**
         * Initializes expand collapse animation
         *
         * @param startHeight
         *            The starting height of the content
         * @param endHeight
         *            The ending height of the content
         */
        public ExpandAnimation(final int startHeight, final int endHeight) {

            mStartHeight = startHeight;
            mDeltaHeight = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(final float interpolatedTime,
                                           final Transformation transformation) {

            final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            lp.height = (int) (mStartHeight + (mDeltaHeight * interpolatedTime));
            mContent.setLayoutParams(lp);
            initShadow();
        }

        @Override
        public boolean willChangeBounds() {
            // True because each frame changes the content's layout height.
            return true;
        }
    }

    /**
     * Runs the external listeners first, then sets the shadow: collapsing always makes it
     * non-clickable, and expanding makes it clickable only when mIsShadowInteractive is set.
     */
    private class DefaultOnExpandListener implements OnExpandListener {

        @Override
        public void onCollapse(final View handle, final View content) {
            for (final OnExpandListener li : mListeners) {
                if (null != li) {
                    li.onCollapse(handle, content);
                }
            }
            // The colour here comes from the height at the start of the collapse; the animation
            // then updates it frame by frame.
            initShadow();
            mShadow.setClickable(false);
        }

        @Override
        public void onExpand(final View handle, final View content) {
            for (final OnExpandListener li : mListeners) {
                if (null != li) {
                    li.onExpand(handle, content);
                }
            }

            mShadow.setClickable(mIsShadowInteractive);
        }
    }

    private void initShadow() {
        updateSlideOffset();
        mShadow.setBackgroundColor(getShadowColor());
    }

    /**
     * Slide offset is the content's height above the start, divided by the full range; e.g. start
     * 100, content 600 and height 350 give 250 / 500 = 0.5.
     */
    private void updateSlideOffset() {
        final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
        float d = mContentHeight - mCollapsedHeightStart;
        float px = lp.height - mCollapsedHeightStart;
        mSlideOffset = px / d;
    }

    private int getShadowColor() {
        // Scales the colour's top alpha byte by the slide offset and keeps its RGB; e.g. 0x99
        // (153) at 0.5 gives 76, so 0x99000000 becomes 0x4C000000.
        final int alpha = (int) (((mCoveredFadeColor & 0xff000000) >>> 24) * mSlideOffset);
        return alpha << 24 | (mCoveredFadeColor & 0xffffff);
    }

    /**
     * Sets the content's height straight to the start collapsed height, with no animation.
     */
    private void initHeaderSize() {
        final ViewGroup.LayoutParams lp = mContent.getLayoutParams();
        lp.height = mCollapsedHeightStart;
        mContent.setLayoutParams(lp);
    }

    /**
     * Parcelable form of the panel's fields plus its children's states; the constructor below must
     * read fields in exactly the order writeToParcel writes them.
     */
    public static class ExpandablePanelState extends View.BaseSavedState {
        /**
         * A ClassLoaderCreator, so the children's states inside the SparseArray are unparcelled
         * with the supplied loader; the plain overload passes null.
         */
        public static final Parcelable.ClassLoaderCreator<ExpandablePanelState> CREATOR
                = new Parcelable.ClassLoaderCreator<ExpandablePanelState>() {
            public ExpandablePanelState createFromParcel(Parcel in, ClassLoader loader) {
                return new ExpandablePanelState(in, loader);
            }

            @Override
            public ExpandablePanelState createFromParcel(Parcel source) {
                return createFromParcel(source, null);
            }

            @Override
            public ExpandablePanelState[] newArray(int size) {
                return new ExpandablePanelState[size];
            }
        };
        private boolean mExpanded;
        private boolean mIsUsingDragViewTouchEvents;
        private int mCollapsedHeightStart;
        private int mCollapsedHeight;
        private int mContentHeight;
        private int mShadowColor;
        private float mTranslateY;
        private SparseArray childrenStates;

        @SuppressWarnings ("UnusedParameters")
        ExpandablePanelState(final Parcelable superState) {
            super(superState);
        }

        private ExpandablePanelState(Parcel in, ClassLoader loader) {
            super(in);
            mExpanded = in.readByte() != 0;
            mIsUsingDragViewTouchEvents = in.readByte() != 0;
            mCollapsedHeightStart = in.readInt();
            mCollapsedHeight = in.readInt();
            mContentHeight = in.readInt();
            mShadowColor = in.readInt();
            // childrenStates is read before the translation, matching the write order.
            this.childrenStates = in.readSparseArray(loader);
            mTranslateY = in.readFloat();
        }

        @Override
        public void writeToParcel(final Parcel out, final int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (mExpanded ? 1 : 0));
            out.writeByte((byte) (mIsUsingDragViewTouchEvents ? 1 : 0));
            out.writeInt(mCollapsedHeightStart);
            out.writeInt(mCollapsedHeight);
            out.writeInt(mContentHeight);
            out.writeInt(mShadowColor);
            out.writeSparseArray(childrenStates);
            out.writeFloat(mTranslateY);
        }

        @Override
        public String toString() {
            // Shows only the expanded flag and an identity hash, enough to tell instances apart in
            // logs.
            return "ExpandablePanelState [mExpanded=" + mExpanded + "] "
                    + Integer.toHexString(System.identityHashCode(this));
        }
    }

    /**
     * Callback invoked when the handles is clicked or dragged
     *
     */
    public static interface OnExpandListener {
        /**
         * Invoked when the handles is collapsed
         *
         * @param handle
         *            The ExpandablePanels handles
         * @param content
         *            The ExpandablePanels content
         */
        void onCollapse(View handle, View content);

        /**
         * Invoked when the handles is expanded
         *
         * @param handle
         *            The ExpandablePanels handles
         * @param content
         *            The ExpandablePanels content
         */
        void onExpand(View handle, View content);
    }

    /**
     * Codes passed to onFocusChanged; the panel reports FOCUS_UP when a gesture ends and
     * FOCUS_MOVE while a drag resizes the content.
     */
    public static interface ExpandablePanelFocusChanged {
        int FOCUS_UP = 1;
        int FOCUS_DOWN = 2;
        int FOCUS_MOVE = 3;

        void onFocusChanged(int event);
    }

    /**
     * Animates a view's layout height between 0 and an end height, then finishes by restoring
     * WRAP_CONTENT when expanding or by setting GONE when collapsing.
     */
    private static class FadeInOutAnimation extends Animation {

        private static final int EXPAND = 0;
        private static final int COLLAPSE = 1;

        private View mView;
        private RelativeLayout.LayoutParams mLayoutParams;
        private int mEndHeight;
        private int mType;

        public FadeInOutAnimation(View view, int type) {
            setDuration(ExpandablePanel.EXPANDABLE_PANEL_VISIBILITY_DURATION);
            mView = view;
            // The end height defaults to the view's current height; the panel overrides it with
            // setHeight when expanding.
            mEndHeight = view.getHeight();
            mLayoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            mType = type;
            if (mType == EXPAND) {
                // Construction already changes the layout params and makes the view visible,
                // before the animation starts; expanding starts at height 0.
                mLayoutParams.height = 0;
            } else {
                mLayoutParams.height = LayoutParams.WRAP_CONTENT;
            }
            mView.setVisibility(View.VISIBLE);
        }

        public void setHeight(int height) {
            mEndHeight = height;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // Intermediate frames scale the end height; e.g. end 200 at time 0.25 gives 50 when
            // expanding and 150 when collapsing.
            if (interpolatedTime < 1.0f) {
                if (mType == EXPAND) {
                    mLayoutParams.height = (int) (mEndHeight * interpolatedTime);
                } else {
                    mLayoutParams.height = (int) (mEndHeight * (1 - interpolatedTime));
                }
                mView.requestLayout();
            } else {
                if (mType == EXPAND) {
                    mLayoutParams.height = LayoutParams.WRAP_CONTENT;
                    mView.requestLayout();
                } else {
                    mView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Receives the new visibility value each time onVisibilityChanged fires for the panel.
     */
    public interface VisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }
}
