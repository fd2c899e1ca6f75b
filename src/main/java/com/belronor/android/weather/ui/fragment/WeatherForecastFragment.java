/*
 * Places headline items in a collapsing app bar above a forecast list. The headlines sit in a
 * swipeable pager with a circle indicator, and their content shifts, scales and fades as the bar
 * collapses. The fragment listens for headline updates only between resume and pause. Each update
 * is posted to the root view, which stores the active items and rebuilds the top headlines from
 * the subclass's unbound set. With headlines, the list scrolls under the bar and a nested listener
 * snaps the bar open or shut on release; without them, the bar is hidden and the list loses that
 * link.
 */
package com.belronor.android.weather.ui.fragment;

import android.graphics.Rect;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.WSIAppFragmentActivity;
import com.belronor.android.framework.app.ui.fragment.WeatherFragment;
import com.belronor.android.framework.app.ui.widget.CirclePageIndicator;
import com.belronor.android.framework.app.ui.widget.HeadlineAdapter;
import com.belronor.android.framework.app.ui.widget.HeadlineItemAdapterDailyHourlyImpl;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.widget.WSIViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses supply the headlines for the top area, while the app, activity and components
 * accessors let headline items reach the fragment's context when they are shown or tapped.
 */
public abstract class WeatherForecastFragment extends WeatherFragment
        implements HeadlineItem.HeadlinesContext,
        HeadlinesUpdatesListener {
    private CirclePageIndicator mIndicator;

    /**
     * Starts empty and is replaced with the set from each update, before the top headlines are
     * rebuilt.
     */
    protected Set<HeadlineItem> mActiveHeadlineItems = new HashSet<HeadlineItem>();

    /**
     * Rebuilt on every call to initTopHeadlines; the previous instance is detached from the bar
     * first, so updates never stack listeners.
     */
    private HeadlinesShrinkController headlinesShrinkController;
    private AppBarLayout appBarLayout;

    private ViewGroup mRootView;
    private HeadlinesManager mHeadlinesManager;

    /**
     * Must run before onResume, because onResume and onPause use the headlines manager cached
     * here, and updates use the root view cached here.
     */
    protected void initOtherElements(View rootView) {
        mRootView = (ViewGroup) rootView;
        mHeadlinesManager = mWsiApp.getHeadlinesManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while resumed; onPause unregisters before calling super, so no
        // update is posted after the fragment pauses.
        mHeadlinesManager.registerHeadlinesUpdatesListener(WeatherForecastFragment.this);
    }

    @Override
    public void onPause() {
        mHeadlinesManager.unregisterHeadlinesUpdatesListener(WeatherForecastFragment.this);
        super.onPause();
    }

    /**
     * Can run repeatedly, at setup and after each headline update, so every step either resets or
     * replaces what a previous call left.
     */
    protected void initTopHeadlines(Set<HeadlineItem> headlineItems, ViewGroup rootView) {
        View headlinesContainer = rootView.findViewById(R.id.weather_details_item_with_headlines_headline_container);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
        appBarLayout.removeOnOffsetChangedListener(headlinesShrinkController);
        View forecastDetailsList = rootView.findViewById(R.id.forecast_list);

        // A null or empty set takes the hidden path, which collapses both the container and the
        // bar.
        if (headlineItems != null && !headlineItems.isEmpty()) {
            // Gives the list a scrolling behaviour tied to the bar if it lacks one, so the list is
            // laid out under the bar and drives its collapse.
            onAppBarGone(false, forecastDetailsList);

            appBarLayout.setVisibility(View.VISIBLE);
            headlinesContainer.setVisibility(View.VISIBLE);
            // Copied into a list so pages and the indicator's click handler can index items; page
            // order follows the set's iteration order.
            List<HeadlineItem> headlineItemsList = new ArrayList<HeadlineItem>(headlineItems);

            final WSIViewPager viewPager = (WSIViewPager) headlinesContainer.findViewById(
                    R.id.weather_details_item_with_headlines_viewpager);
            viewPager.setFocusable(false);
            final HeadlineAdapter headlineAdapter = new HeadlineAdapter(headlineItemsList,
                    new HeadlineItemAdapterDailyHourlyImpl(getContext(), WeatherForecastFragment.this),
                    false);
            viewPager.setPagingEnabled(true);
            viewPager.setAdapter(headlineAdapter);
            initHeadlinePageIndicator(headlineItemsList, rootView, viewPager);
            // Created after the adapter is set, because the controller later finds the current
            // page's view inside this pager.
            headlinesShrinkController = new HeadlinesShrinkController(rootView, viewPager);
            appBarLayout.addOnOffsetChangedListener(headlinesShrinkController);
            initTopHeadlinesBottomSeparator(rootView);
        } else {
            headlinesContainer.setVisibility(View.GONE);
            appBarLayout.setVisibility(View.GONE);
            onAppBarGone(true, forecastDetailsList);
        }
    }

    /**
     * Colours the line under the headlines with the separator colour of the table skin from the
     * app's skin settings.
     */
    private void initTopHeadlinesBottomSeparator(final View rootView) {
        final View separator = rootView.findViewById(
                R.id.weather_details_item_with_headlines_headline_separator);
        separator.setBackgroundColor(
                getWSIApp().getSettingsManager().getSettings(WeatherAppSkinSettings.class).getTableSkin().separatorColor);

    }

    /**
     * With false, a behaviour is added only when none is set, so an existing behaviour is kept;
     * with true, it is cleared so the list no longer sits below or reacts to the hidden bar.
     * Layout params are set again each time so the change takes effect.
     */
    private void onAppBarGone(boolean isAppBarGone, View dailyHourlyList) {
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) dailyHourlyList.getLayoutParams();
        if (!isAppBarGone && layoutParams.getBehavior() == null) {
            layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            dailyHourlyList.setLayoutParams(layoutParams);
        } else if (isAppBarGone) {
            layoutParams.setBehavior(null);
            dailyHourlyList.setLayoutParams(layoutParams);
        }
    }

    @Override
    public WSIApp getWSIApp() {
        return mWsiApp;
    }

    @Override
    public WSIAppFragmentActivity getTargetActivity() {
        return (WSIAppFragmentActivity) getActivity();
    }

    @Override
    public WSIAppComponentsProvider getComponentsProvider() {
        return mComponentsProvider;
    }

    /**
     * The location argument is not used; the update is posted to the root view so the field change
     * and the rebuild run on the UI thread, in the order updates arrive.
     */
    @Override
    public void onHeadlineUpdated(WSILocation wsiLocation,
                                  final Set<HeadlineItem> activeHeadlineItems) {
        mRootView.post(new Runnable() {
            @Override
            public void run() {
                mActiveHeadlineItems = activeHeadlineItems;
                initTopHeadlines(
                        WeatherForecastFragment.this.getUnboundHeadlines(),
                        mRootView);
            }
        });
    }

    /**
     * Sizes the pager and sets up the indicator according to how many headlines there are.
     */
    private void initHeadlinePageIndicator(final List<HeadlineItem> headlineItemsList,
                                           View rootView,
                                           final ViewPager viewPager) {
        mIndicator = (CirclePageIndicator) rootView.findViewById(
                R.id.weather_details_item_with_headlines_page_indicator);
        // With two or more headlines, the pager grows by the indicator's height so the dots fit
        // inside it.
        if (headlineItemsList.size() > 1) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = mWsiApp.getResources().getDimensionPixelSize(
                    R.dimen.weather_details_headlines_height) + mWsiApp.getResources().getDimensionPixelSize(
                    R.dimen.weather_details_headlines_indicator_height);
            viewPager.setLayoutParams(layoutParams);
            mIndicator.setVisibility(View.VISIBLE);
            mIndicator.setStrokeWidth(0);
            mIndicator.setViewPager(viewPager);
            mIndicator.setPageColor(
                    mWsiApp.getResources().getColor(R.color.daily_hourly_headline_circle_page_indicator_unselected_color));
            mIndicator.setFillColor(
                    mWsiApp.getResources().getColor(R.color.daily_hourly_headline_circle_page_indicator_selected_color));
            // Tapping the indicator runs the interaction of the headline on the current page.
            mIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final HeadlineItem headlineItem = headlineItemsList.get(viewPager.getCurrentItem());
                    headlineItem.performInteraction(WeatherForecastFragment.this);
                }
            });
            // Keeps the indicator's selected dot in step with the page the user swipes to.
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    mIndicator.setCurrentItem(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Shrinks the dots to fit the width, in dp: take the root width minus the indicator
            // padding minus one pixel, divide by density, then divide by the count plus five. For
            // example, width 1080, no padding, density 3 and 4 headlines gives (int)(1079 / 3) =
            // 359, then 359 / 9 = 39. The radius is only ever lowered, never raised.
            int width = rootView.getWidth();
            int totalIndicatorWidth = (int) ((width - mIndicator.getPaddingRight() - mIndicator.getPaddingLeft() - 1) /
                    getWSIApp().getResources().getDisplayMetrics().density);
            int numHeadlines = headlineItemsList.size();
            int radius = totalIndicatorWidth / (numHeadlines + 5);
            if (radius < mIndicator.getRadius()) {
                mIndicator.setRadius(radius);
            }
        } else {
            // A single headline needs no indicator, so the pager keeps its base height and the
            // dots are hidden.
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = mWsiApp.getResources().getDimensionPixelSize(
                    R.dimen.weather_details_headlines_height);
            viewPager.setLayoutParams(layoutParams);
            mIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Reacts to the bar's offset by moving, scaling and fading the current headline page's views,
     * and snaps the bar when the list is released half-way.
     */
    private static class HeadlinesShrinkController implements AppBarLayout.OnOffsetChangedListener {
        private WSIViewPager mViewPager;
        private ListView mListView;
        private RelativeLayout mHeadlineContent;
        private View mHeadlineIcon;
        private TextView mHeadlineTitle;
        private View mHeadlineDescription;

        private CirclePageIndicator mIndicator;
        private View mHeadlineLayout;
        private View mHeadlineVideoHolder;

        /**
         * Latest bar offset: 0 when fully expanded, down to minus the total scroll range when
         * fully collapsed.
         */
        private int mCurrentOffset = 0;
        private int mMaximumOffset;
        /**
         * Compared with the pager's current page to tell when the cached page views are stale.
         */
        private int mCurrentPageNumber = 0;

        private int mLeftMargin;
        private int mBottomMargin;
        private boolean isNestedScrollEnabled = false;

        public HeadlinesShrinkController(View rootView, WSIViewPager viewPager) {
            mViewPager = viewPager;
            mListView = (ListView) rootView.findViewById(R.id.forecast_list);
            mListView.setVerticalFadingEdgeEnabled(false);
            mIndicator = (CirclePageIndicator) rootView.findViewById(
                    R.id.weather_details_item_with_headlines_page_indicator);
            final AppBarLayout appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar);
            // On release with the bar partly collapsed, the bar snaps to the nearer end and the
            // touch is consumed. For example, with a range of 200, offset -80 expands (80 < 100)
            // and offset -150 collapses.
            mListView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View hostView, MotionEvent event) {
                    if (Math.abs(mCurrentOffset) >= mMaximumOffset && isNestedScrollEnabled) {

                    }
                    if (MotionEvent.ACTION_UP == event.getAction() &&
                            Math.abs(mCurrentOffset) != mMaximumOffset &&
                            Math.abs(mCurrentOffset) != 0) {
                        appBarLayout.setExpanded(Math.abs(mCurrentOffset) < mMaximumOffset / 2, true);
                        return true;
                    }
                    return false;
                }
            });
            mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                     int totalItemCount) {
                    // The flag is true only when the first row is at the top of the list, fully
                    // visible (its visible rect height equals its measured height), and the bar is
                    // fully collapsed; scrolling past the first row clears it.
                    if (mListView.getFirstVisiblePosition() != 0) {
                        isNestedScrollEnabled = false;
                    } else if (mListView.getChildAt(mListView.getFirstVisiblePosition()) != null) {
                        Rect rect = new Rect();
                        mListView.getChildAt(0).getGlobalVisibleRect(rect);
                        int itemHeight = mListView.getChildAt(0).getMeasuredHeight();
                        int itemLength = rect.height();
                        isNestedScrollEnabled = itemHeight == itemLength && Math.abs(mCurrentOffset) == mMaximumOffset;
                    }
                }
            });
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
            // The progress fraction runs from 0 when expanded to 1 when fully collapsed and drives
            // every transform below.
            mMaximumOffset = appBarLayout.getTotalScrollRange();
            mCurrentOffset = offset;
            float offsetPercentage = (float) Math.abs(offset) / mMaximumOffset;
            // Swiping to another page drops the cached views, so they are looked up again for the
            // new page.
            if (mCurrentPageNumber != mViewPager.getCurrentItem()) {
                mHeadlineLayout = null;
                mCurrentPageNumber = mViewPager.getCurrentItem();
            }
            if (mHeadlineLayout == null) {
                // Page views are found by a tag equal to their position; if the page is not
                // attached yet, the method returns before applying any transform.
                mHeadlineLayout = mViewPager.findViewWithTag(mViewPager.getCurrentItem());
                if (mHeadlineLayout == null) {
                    return;
                }
                // While the bar is fully collapsed, touching the headline expands it and consumes
                // the touch, so the tap does not also reach the page.
                mHeadlineLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        if (Math.abs(mCurrentOffset) == mMaximumOffset) {
                            appBarLayout.setExpanded(true, true);
                            return true;
                        }
                        return false;
                    }
                });
                mHeadlineContent = (RelativeLayout) mHeadlineLayout.findViewById(R.id.headline_content);
                mHeadlineIcon = mHeadlineLayout.findViewById(R.id.headline_item_icon);
                mHeadlineTitle = (TextView) mHeadlineLayout.findViewById(R.id.headline_item_title);
                mHeadlineDescription = mHeadlineLayout.findViewById(R.id.headline_item_description);
                mHeadlineVideoHolder = mHeadlineLayout.findViewById(R.id.headline_item_video_holder);

                // Margins are read once per page from the icon's layout params and reused on every
                // offset change.
                mLeftMargin = ((ViewGroup.MarginLayoutParams) mHeadlineIcon.getLayoutParams()).leftMargin;
                mBottomMargin = ((ViewGroup.MarginLayoutParams) mHeadlineIcon.getLayoutParams()).bottomMargin;
            }
            float contentShift = 0;
            // A zero-width video holder means a text-only headline. The content shift is the
            // bottom margin times two times the progress, doubled again when the pager has more
            // than one child. For example, margin 8, progress 0.5 and 3 children gives 8 * 2 * 0.5
            // * 2 = 16.
            if (mHeadlineVideoHolder.getMeasuredWidth() == 0) {
                contentShift = mBottomMargin * 2 * offsetPercentage *
                        (mViewPager.getChildCount() > 1 ? 2 : 1);

            } else {
                ImageView headlineVideoThumbnail = (ImageView) mHeadlineVideoHolder.findViewById(
                        R.id.headline_item_thumbnail);
                View videoPlayButton = mHeadlineVideoHolder.findViewById(R.id.video_play_button);

                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) headlineVideoThumbnail.getLayoutParams();
                // The thumbnail moves up and left by its own margins scaled by progress, so at
                // full collapse it reaches the holder's corner.
                float marginLeft = -(params.leftMargin * offsetPercentage);
                float marginTop = -(params.topMargin * offsetPercentage);

                headlineVideoThumbnail.setTranslationX(marginLeft);
                headlineVideoThumbnail.setTranslationY(marginTop);

                // The play button follows the thumbnail only while it is shown.
                if (videoPlayButton.getVisibility() == View.VISIBLE) {
                    videoPlayButton.setTranslationX(marginLeft);
                    videoPlayButton.setTranslationY(marginTop);
                }

                // A one-line title is moved down by the same amount the thumbnail moves up, and
                // its text block is moved left with the thumbnail.
                if (mHeadlineTitle.getLineCount() == 1) {
                    mHeadlineTitle.setTranslationY(-marginTop);
                    View headlineTextHolder = mHeadlineLayout.findViewById(R.id.headline_text_holder);
                    headlineTextHolder.setTranslationX(marginLeft);
                }

                // Scales from the top-left corner down to 90% at full collapse, while its alpha
                // falls to zero.
                mHeadlineDescription.setPivotX(0);
                mHeadlineDescription.setPivotY(0);
                mHeadlineDescription.setScaleX(1 - offsetPercentage / 10);
                mHeadlineDescription.setScaleY(1 - offsetPercentage / 10);
            }
            // The content and the indicator are translated against the offset so that they stay in
            // view while the bar scrolls away; the content also by its text-only shift.
            mHeadlineContent.setTranslationY(contentShift - offset);
            mIndicator.setTranslationY(-(offset));
            mHeadlineDescription.setAlpha(1 - offsetPercentage);
            // Swiping between headlines is allowed only while the bar is fully expanded.
            mViewPager.setPagingEnabled(offset == 0);
        }
    }

    /**
     * The subclass should notify the parent class which headlines should be placed on top and which to be
     * attached to the day/hour element
     */
    protected abstract Set<HeadlineItem> getUnboundHeadlines();
}
