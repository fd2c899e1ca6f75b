/*
 * Renders weather data as an expandable list in which each group row can carry headlines and owns
 * at most one details child; subclasses supply the row content through the abstract hooks. The
 * constructor reads skin and location settings, sets the inner WeatherHeadlineItemsAdapter on the
 * list, registers for headline updates and installs a group click handler that keeps one group
 * open. When headlines change, the new set is copied and a reset and refresh are posted to the
 * list. Each group bind runs getViewForStandardItem, which reuses a tagged holder, calls the
 * subclass hooks, then applies row colors, the headline pager, divider insets and a posted
 * indicator update. mExpandedItem records the open group; the expand and collapse callbacks and
 * notifyDataSetChanged use it to reopen that group after every refresh, and release() undoes the
 * listener registration made in the constructor.
 */
package com.belronor.android.weather.ui.adapter.headline;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.ui.widget.CirclePageIndicator;
import com.belronor.android.framework.app.ui.widget.HeadlineAdapter;
import com.belronor.android.framework.app.ui.widget.HeadlineItemAdapter;
import com.belronor.android.framework.app.ui.widget.HeadlineItemAdapterDailyHourlyImpl;
import com.belronor.android.framework.utils.UIUtils;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.ExpandableListViewListener;
import com.belronor.android.weather.ui.widget.WSIViewPager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Base adapter for weather data screens shown as an expandable list.
 *
 * Each group row may show bound headlines; a group has at most one child which holds the details view.
 */
public abstract class WeatherDataHeadlinesExpandableListAdapter extends WeatherViewAdapter
        implements HeadlinesUpdatesListener {
    /**
     * Holds the simple name of the concrete runtime subclass, not of this abstract base, because
     * getClass() is resolved on the instance.
     */
    protected final String mTag = getClass().getSimpleName();

    /**
     * Duration handed to smoothScrollToPositionFromTop in expandItem, which the Android API takes
     * in milliseconds.
     */
    private static final int IN_OUT_ANIMATION_DURATION = 300;

    /**
     * No item is expanded
     */
    private static final int EXPANDED_ITEM_NONE = -1;

    /**
     * Inflated by getViewForStandardItem for every group row that does not use a custom layout.
     */
    private static final int SUMMARY_LAYOUT = R.layout.weather_details_item_with_headlines;
    /**
     * Inflated by getChildView for the single details child of a group.
     */
    private static final int DETAILS_LAYOUT = R.layout.weather_details_item_with_headlines_details;

    protected final WSIApp mWsiApp;
    protected final ExpandableListView mExpandableListView;
    protected final LayoutInflater mLayoutInflater;
    /**
     * The adapter actually set on the list; its group count comes from the subclass's getCount and
     * its child count from isGroupItemHasDetails.
     */
    protected final WeatherHeadlineItemsAdapter mItemsAdapter;
    protected final WeatherAppSkinSettings mSkinSettings;
    protected final WSIAppLocationsSettings mLocationSettings;
    /**
     * Assigned only inside the runnable posted by onHeadlineUpdated, so it stays null until the
     * first headline update has been delivered and run.
     */
    protected WSILocation mCurrentLocation;

    private HeadlineItemAdapter mHeadlineItemAdapter;
    private HeadlinesManager mHeadlinesManager;

    /**
     * Starts at 0, so the first group click also collapses group 0, which does nothing when that
     * group is closed.
     */
    private int mLastClickedPosition;
    /**
     * Index of the open group, or EXPANDED_ITEM_NONE. Written by collapseAll, expandItem and the
     * inner adapter's expand and collapse callbacks, and read by notifyDataSetChanged to reopen
     * the group after each refresh.
     */
    protected int mExpandedItem = EXPANDED_ITEM_NONE;
    /**
     * Cleared and refilled directly inside onHeadlineUpdated, so it already holds the new set
     * before the posted list refresh runs.
     */
    protected Set<HeadlineItem> mActiveHeadlineItems = new HashSet<HeadlineItem>();
    /**
     * Keeps -1, which as an ARGB int is opaque white, when no skin settings are available;
     * otherwise it takes the table skin's separator color and is applied to both dividers of every
     * row.
     */
    private int mListViewDividerColor = -1;

    private ExpandableListViewListener mExpandableDetailViewListener;
    /**
     * Passed to performInteraction when the page indicator of a multi-headline row is clicked.
     */
    private HeadlineItem.HeadlinesContext mHeadlinesContext;

    /**
     * Constructor
     * @param wsiApp instance of {@link com.belronor.android.framework.app.WSIApp}
     * @param expandableListView instance of {@link android.widget.ExpandableListView}
     * @param headlineContext {@link com.belronor.android.framework.app.headlines.HeadlineItem.HeadlinesContext}
     *                        used for the headline items
     * @param expandableDetailViewListener listener notified when a group is expanded or collapsed
     */
    public WeatherDataHeadlinesExpandableListAdapter(final WSIApp wsiApp,
                                                     final ExpandableListView expandableListView,
                                                     final HeadlineItem.HeadlinesContext headlineContext,
                                                     final ExpandableListViewListener  expandableDetailViewListener) {
        mWsiApp = wsiApp;
        mHeadlinesContext = headlineContext;
        mExpandableListView = expandableListView;
        mExpandableDetailViewListener = expandableDetailViewListener;

        // Either settings object may be null; the skin settings are null-checked before their
        // colors are read at the end of the constructor.
        mSkinSettings = mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class);
        mLocationSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        mLayoutInflater = LayoutInflater.from(mExpandableListView.getContext());
        // A single item adapter shared by every HeadlineAdapter that initializeBoundHeadlinesView
        // creates while rows are bound.
        mHeadlineItemAdapter = new HeadlineItemAdapterDailyHourlyImpl(mExpandableListView.getContext(), headlineContext);
        mHeadlinesManager = mWsiApp.getHeadlinesManager();
        // Paired with release(), which removes this same listener from the manager.
        mHeadlinesManager.registerHeadlinesUpdatesListener(this);

        mItemsAdapter = new WeatherHeadlineItemsAdapter(mExpandableListView.getContext());
        // From here the list pulls group and child views from mItemsAdapter, which delegates to
        // the abstract hooks of the subclass.
        mExpandableListView.setAdapter(mItemsAdapter);

        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(final ExpandableListView parent,
                                        final View clickedView,
                                        final int groupPosition,
                                        final long id) {
                // Read before any collapse below, so it reflects the state at the moment of the
                // click. Example: group 2 open, group 5 clicked gives isExpanded false, so group 2
                // is collapsed and group 5 expanded.
                final boolean isExpanded = mExpandableListView.isGroupExpanded(groupPosition);
                final boolean shouldBeExpanded = !isExpanded;
                // Collapsing the previously clicked group first keeps at most one group open. When
                // the same group is clicked twice, this collapse closes it and shouldBeExpanded is
                // false, so it stays closed; an open group opened otherwise is closed below.
                mExpandableListView.collapseGroup(mLastClickedPosition);

                if (shouldBeExpanded) {
                    mExpandableListView.expandGroup(groupPosition);
                } else {
                    mExpandableListView.collapseGroup(groupPosition);
                }

                // Remembered so the next click collapses this group first, whichever group that
                // click lands on.
                mLastClickedPosition = groupPosition;

                // Returning true tells ExpandableListView the click is handled, so its own toggle
                // does not run on top of the expand or collapse done here.
                return true;
            }
        });

        // Without skin settings the divider color stays at its initial -1.
        if (null != mSkinSettings) {
            final SkinColors skinTable = mSkinSettings.getTableSkin();
            mListViewDividerColor = skinTable.separatorColor;
        }
    }

    @Override
    public void reset() {
        // The inner reset has an empty body; notifyDataSetChanged rebinds every row and, through
        // its override, reopens mExpandedItem.
        super.reset();
        mItemsAdapter.reset();
        mItemsAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHeadlineUpdated(final WSILocation location,
                                  final Set<HeadlineItem> activeHeadlineItems) {
        // addAll copies the elements into this adapter's own set, so later changes to the caller's
        // set do not reach it.
        mActiveHeadlineItems.clear();
        mActiveHeadlineItems.addAll(activeHeadlineItems);
        // The location change and the refresh are posted to the list's message queue, so the view
        // work runs on the thread that owns the list.
        mExpandableListView.post(new Runnable() {
            @Override
            public void run() {
                mCurrentLocation = location;
                if (null != mItemsAdapter) {
                    mItemsAdapter.reset();
                    mItemsAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Unregisters this adapter from headline updates.
     */
    public void release() {
        // Removes the registration made in the constructor; without it the manager keeps calling
        // onHeadlineUpdated on this adapter.
        mHeadlinesManager.unregisterHeadlinesUpdatesListener(this);
    }

    /**
     * Returns count of group items
     * @return number of group items in {@link android.widget.ExpandableListView}
     */
    protected abstract int getCount();

    /**
     * Called on every bind of a standard row with the start and content views the subclass created
     * when the row was first inflated; it runs after the headline switcher is filled and before
     * row colors and headlines are applied.
     */
    protected abstract void initGroupItem(int groupPosition, View currentSummary,
                                          View storedStartView,
                                          View storedContentView);

    /**
     * Returns view to be inflated to the start view container in current group item.
     * @param groupPosition position of group in ExpandableList
     * @param convertView convertView
     * @param current current view
     * @param parentGroup start view container
     * @return view to be inflated to the start view container in current group item
     */
    protected abstract View getStartView(int groupPosition, View convertView, View current,
                                         ViewGroup parentGroup);

    /**
     * Returns view for to be inflated to the content view container in current group item.
     * @param groupPosition position of group in ExpandableList
     * @param convertView convertView
     * @param current current view
     * @return view for to be inflated to the content view container in current group item.
     */
    protected abstract View getContentView(int groupPosition,
                                           View convertView,
                                           View current);
    
    /**
     * Returns view which is to be shown as details view for <code>groupPosition</code> group member.
     * @param groupPosition position of group in ExpandableList
     * @param convertView convertView
     * @return details view which is to be shown as details view for <code>groupPosition</code> group
     *         member.
     */
    protected abstract View getDetailsView(int groupPosition, View convertView);

    /**
     * Returns all appropriate headlines for provided group item position
     * @param groupPosition position of group in ExpandableList
     * @return headlines bound to the group item
     */
    protected abstract Set<HeadlineItem> getBoundHeadlines(int groupPosition);

    /**
     * Each collapse of an open group calls back into onGroupCollapsed, which clears mExpandedItem
     * and refreshes; the assignment at the end also covers a list with no groups or none open.
     */
    public void collapseAll() {
        final int grpCnt = mItemsAdapter.getGroupCount();
        for (int grpIdx = 0; grpIdx < grpCnt; grpIdx++) {
            mExpandableListView.collapseGroup(grpIdx);
        }
        mExpandedItem = EXPANDED_ITEM_NONE;
    }

    /**
     * position is used both as the scroll target and as the group index. A value of
     * EXPANDED_ITEM_NONE does nothing at all.
     */
    public void expandItem(final int position) {
        if (EXPANDED_ITEM_NONE != position) {
            // scroll to the item
            mExpandableListView.smoothScrollToPositionFromTop(position,
                    35, IN_OUT_ANIMATION_DURATION);

            // Stored before the collapse loop. Collapsing another open group runs
            // onGroupCollapsed, which resets this field, and expanding a closed group runs
            // onGroupExpanded, which sets it again.
            mExpandedItem = position;

            // collapse all other groups
            final int grpCnt = mItemsAdapter.getGroupCount();
            for (int grpIdx = 0; grpIdx < grpCnt; grpIdx++) {
                if (position != grpIdx) {
                    // Collapsing a group that is already closed, or expanding one already open,
                    // fires no callback, so the notifyDataSetChanged and expandItem cycle ends
                    // once the wanted group is the only one open.
                    mExpandableListView.collapseGroup(grpIdx);
                }
            }
            // expand group
            if (position >=0 && position < grpCnt) {
                mExpandableListView.expandGroup(position);
            }
        }
    }

    /**
     * Returns true in case if childview for group at <code>groupPosition</code>
     * has details view.
     * @param groupPosition position of group
     * @return true in case if childview for group at <code>groupPosition</code>
     *         has details view.
     */
    protected boolean isGroupItemHasDetails(final int groupPosition) {
        // Default gives every group exactly one details child; returning false makes
        // getChildrenCount return 0 and hides the row's indicator.
        return true;
    }

    /**
     * Returns true in case if adapter support details indicator update
     * @return true in case if adapter support details indicator update
     */
    protected boolean isAdapterSupportDetailsIndicator() {
        // When false, the posted indicator update hides the whole end container with GONE instead
        // of setting the indicator state.
        return true;
    }

    /**
     * Returns true in case if group item use external custom view
     * @param groupPosition position of group in ExpandableListView
     * @return true in case if group item use external custom view
     */
    protected boolean isItemHasCustomLayout(final int groupPosition) {
        // When true, getGroupView returns getItemCustomView as it is and skips the holder, colors,
        // headlines and indicator work.
        return false;
    }

    protected View getItemCustomView(final int groupPosition) {
        return null;
    }

    /**
     * Used only for rows without headlines. Collapsed rows get 0, which is Color.TRANSPARENT;
     * expanded rows get the details block background color.
     */
    protected int getGroupItemColor(final boolean expanded) {
        return expanded ? mWsiApp.getResources().getColor(R.color.expandable_listview_details_block_background) : 0;
    }

    /**
     * Reads the location settings fresh from the settings manager instead of using
     * mLocationSettings. Example: a null location gives true, a location equal to the current one
     * gives true, and any other location gives false.
     */
    protected boolean adapterUpdateRequired(final WSILocation location) {
        final WSIAppLocationsSettings locationSettings =
                mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        return (null == location) || location.equals(locationSettings.getCurrentLocation());
    }

    /**
     * The list must be in the same order as the pager's adapter, because the indicator click
     * indexes it with the pager's current item.
     */
    private void initHeadlinePageIndicator(final List<HeadlineItem> headlineItemsList,
                                           final View container,
                                           final ViewPager viewPager) {
        final CirclePageIndicator indicator = (CirclePageIndicator) container.findViewById(R.id.weather_details_item_with_headlines_page_indicator);
        // Example: with 3 headlines the pager height becomes the headline height plus the
        // indicator height and the indicator is shown; with 1 headline the height is just the
        // headline height and the indicator is GONE.
        if (headlineItemsList.size() > 1) {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = mWsiApp.getResources()
                    .getDimensionPixelSize(R.dimen.weather_details_headlines_height) +
                    mWsiApp.getResources()
                            .getDimensionPixelSize(R.dimen.weather_details_headlines_indicator_height);
            viewPager.setLayoutParams(layoutParams);

            indicator.setVisibility(View.VISIBLE);

            indicator.setViewPager(viewPager);
            indicator.setStrokeWidth(0.0f);
            indicator.setPageColor(mWsiApp.getResources().
                    getColor(R.color.daily_hourly_headline_circle_page_indicator_unselected_color));
            indicator.setFillColor(mWsiApp.getResources().
                    getColor(R.color.daily_hourly_headline_circle_page_indicator_selected_color));

            indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Runs the interaction of the headline on the page shown when the indicator is
                    // clicked, using the headlines context given to the constructor.
                    headlineItemsList.get(viewPager.getCurrentItem()).performInteraction(mHeadlinesContext);
                }
            });
        } else {
            ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
            layoutParams.height = mWsiApp.getResources()
                    .getDimensionPixelSize(R.dimen.weather_details_headlines_height);
            viewPager.setLayoutParams(layoutParams);

            indicator.setVisibility(View.GONE);
        }
    }
    /**
     * A null or empty set hides the whole headline container; otherwise a new HeadlineAdapter is
     * built on every bind so a recycled row never shows another group's headlines.
     */
    private void initializeBoundHeadlinesView(final Set<HeadlineItem> headlineItems,
                                              final ViewGroup container) {
        if (null == headlineItems || headlineItems.isEmpty()) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            // The set is turned into a list once, and its iteration order becomes the page order
            // used by both the pager and the indicator.
            final List<HeadlineItem> headlineItemsList = new ArrayList<HeadlineItem>(headlineItems);
            final WSIViewPager viewPager = (WSIViewPager) container.findViewById(R.id.weather_details_item_with_headlines_viewpager);
            viewPager.setFocusable(false);

            final HeadlineAdapter headlineAdapter = new HeadlineAdapter(headlineItemsList, mHeadlineItemAdapter, false);

            viewPager.setPagingEnabled(true);
            viewPager.setAdapter(headlineAdapter);

            initHeadlinePageIndicator(headlineItemsList, container, viewPager);
        }
    }

    /**
     * Divider insets read view widths, and getWidth returns 0 before a view is laid out, so the
     * first pass is posted to give layout a chance to run first.
     */
    private void initializeHeadlineAndRowSeparator(final View root, final Set<HeadlineItem> headlineItems) {
        root.post(new Runnable() {
            @Override
            public void run() {
                initializeSeparatorMargins(root, root.findViewById(R.id.weather_details_item_with_headlines_item_background_top_divider), headlineItems);
                initializeSeparatorMargins(root, root.findViewById(R.id.weather_details_item_with_headlines_item_background_bottom_divider), headlineItems);
            }
        });

        final WSIViewPager viewPager = (WSIViewPager) root.findViewById(R.id.weather_details_item_with_headlines_viewpager);
        final CirclePageIndicator indicator = (CirclePageIndicator) root.findViewById(R.id.weather_details_item_with_headlines_page_indicator);

        // The insets are recomputed on every page change because the thumbnail or icon width can
        // differ from page to page; the indicator is moved to the selected page as well.
        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                initializeSeparatorMargins(root, root.findViewById(R.id.weather_details_item_with_headlines_item_background_top_divider), headlineItems);
                initializeSeparatorMargins(root, root.findViewById(R.id.weather_details_item_with_headlines_item_background_bottom_divider), headlineItems);

                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // do nothing
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // do nothing
            }
        };

        // setOnPageChangeListener keeps one listener, so binding a recycled row replaces the
        // listener of the group that row showed before.
        viewPager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * The divider's layout params must be MarginLayoutParams, or the cast below throws. Rows
     * without headlines get a left margin of 0, so the divider runs full width.
     */
    private void initializeSeparatorMargins(final View root,
            final View divider, final Set<HeadlineItem> headlineItems) {
        ViewGroup.MarginLayoutParams separatorLayoutParams =
                (ViewGroup.MarginLayoutParams) divider.getLayoutParams();

        if (null == headlineItems || headlineItems.isEmpty()) {
            separatorLayoutParams.leftMargin = 0;
        } else {
            separatorLayoutParams.leftMargin =
                    getSeparatorLeftMarginForRowWithHeadlines(root);
        }

        divider.setLayoutParams(separatorLayoutParams);

        // Invalidates the row so the new divider margins are drawn.
        root.invalidate();
    }

    /**** Private Methods ****/

    private int getSeparatorLeftMarginForRowWithHeadlines(final View root) {
        // The current page is found by a tag equal to its page index; when no page carries that
        // tag, only the two thumbnail margins are returned.
        final WSIViewPager viewPager = (WSIViewPager) root.findViewById(
                R.id.weather_details_item_with_headlines_viewpager);
        int leftMargin = 0;

        final View headlineView = viewPager.findViewWithTag(viewPager.getCurrentItem());

        if (null != headlineView) {
            // Example: thumbnail width 0, icon width 48, thumbnail margin 8 gives 48 + 2 * 8 = 64
            // pixels.
            leftMargin = headlineView.findViewById(R.id.headline_item_thumbnail).getWidth();

            if (leftMargin == 0) {
                leftMargin = headlineView.findViewById(R.id.headline_item_icon).getWidth();
            }
        }

        return leftMargin + (2 * mWsiApp.getResources().getDimensionPixelSize(
                R.dimen.weather_details_headlines_thumbnail_margin));
    }

    /**
     * OR-ing with 0xff000000 sets the alpha byte to 0xFF and keeps the RGB bytes. Example:
     * 0x40FF0000 becomes 0xFFFF0000.
     */
    private int clearHeadlineColor(final HeadlineItem headlineItem) {
        return (0xff000000 | (headlineItem.getBackgroundColor()));
    }

    /**
     * A null or empty set returns 0, which is transparent; any other set starts from the low
     * severity color and is overridden only by headlines that report isHighestPriority.
     */
    private int getRowColorFromHeadlines(final Set<HeadlineItem> headlineItems) {
        int color = 0;
        if (null != headlineItems && !headlineItems.isEmpty()) {
            // Get default color which will be set if we won't find priority element
            color = mWsiApp.getResources().getColor(R.color.daily_hourly_low_severity_headline_background);
            // The last "isHighestPriority()" headline found determines the color
            for (HeadlineItem headlineItem : headlineItems) {
                if (headlineItem.isHighestPriority()) {
                    color = headlineItem.getBackgroundColor();
                }
            }
        }

        return color;
    }

    /**
     * Stored as the tag of each inflated group row and reused when that row is recycled for
     * another group.
     */
    private class GroupItemViewHolder {
        private View mRootView;
        private View mWeatherDetailsHeadlineSwitcher;
        private View mContentContainer;
        private ViewGroup mRowContainer;
        private View mStartView;
        private View mEndView;
        private View mContentView;
        private ImageView mItemContentBackground;
        private ItemBackground mItemBackground = new ItemBackground();
        private ImageView mItemEndBackground;
        private ImageView mItemStartBackground;

        /**
         * mInitPosition records the group the row was first inflated for, while mCurrentPosition
         * is overwritten on every bind.
         */
        private int mInitPosition;
        private int mCurrentPosition;

        private ImageView mGroupIndicator;

        private ViewGroup mHeadlinesContainer;
    }

    /**
     * Groups the three background views of a row so one call can color the content or both
     * dividers together.
     */
    private class ItemBackground {
        private View mBackgroundContent;
        private View mTopDivider;
        private View mBottomDivider;

        public void setContentColor(final int color) {
            mBackgroundContent.setBackgroundColor(color);
        }

        public void setDividersColor(final int color) {
            mTopDivider.setBackgroundColor(color);
            mBottomDivider.setBackgroundColor(color);
        }
    }

    /**
     * Tag of each inflated details row; mBottomContent is the subclass's details view and is
     * handed back to getDetailsView as convertView when the row is reused.
     */
    private class DetailsItemViewHolder {
        private ViewGroup mTopContainer;
        private ViewGroup mBottomContainer;
        private View mBottomContent;
    }

    /**
     * Adapter set on the expandable list view.
     */
    public final class WeatherHeadlineItemsAdapter extends BaseExpandableListAdapter {
        /**
         * Index 0 of GROUP_STATE_SETS is used for a collapsed group and index 1 for an expanded
         * group when the indicator drawable's state is set.
         */
        private final int[] EMPTY_STATE_SET = {};
        private final int[] GROUP_EXPANDED_STATE_SET =
                {android.R.attr.state_expanded};
        private final int[][] GROUP_STATE_SETS = {
                EMPTY_STATE_SET, // 0
                GROUP_EXPANDED_STATE_SET // 1
        };

        private final LayoutInflater mInflater;

        /**
         * Constructor.
         * @param context context used to obtain the layout inflater
         */
        public WeatherHeadlineItemsAdapter(final Context context) {
            // Uses its own inflater taken from the system service of the list's context, separate
            // from the outer mLayoutInflater.
            mInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getGroupCount() {
            return getCount();
        }

        @Override
        public int getChildrenCount(final int groupPosition) {
            // Either 0 or 1: a group never has more than the one details child.
            return (isGroupItemHasDetails(groupPosition)) ? 1 : 0;
        }

        @Override
        public Object getGroup(final int groupPosition) {
            // No data objects are exposed; rows are built entirely from the group and child
            // positions.
            return null;
        }

        @Override
        public Object getChild(final int groupPosition, final int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(final int groupPosition) {
            // Every group and child reports id 0, and hasStableIds returns false, consistent with
            // ids that do not identify anything.
            return 0;
        }

        @Override
        public long getChildId(final int groupPosition, final int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(final int groupPosition, final int childPosition) {
            // Details children are not selectable, so the list does not handle taps on them as
            // child clicks.
            return false;
        }

        @Override
        public void onGroupCollapsed(int groupPosition) {
            // Cleared before the listener runs, so onCollapse sees no open group, and
            // notifyDataSetChanged below then skips expandItem.
            mExpandedItem = EXPANDED_ITEM_NONE;
            super.onGroupCollapsed(groupPosition);
            if(mExpandableDetailViewListener != null) {
                mExpandableDetailViewListener.onCollapse(groupPosition);
            }
            notifyDataSetChanged();
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            boolean isHeadlineAcknowledged = true;
            // getBoundHeadlines must return a non-null set here, because the for-each loop throws
            // on null.
            final Set<HeadlineItem> boundHeadlines = getBoundHeadlines(groupPosition);
            for(HeadlineItem headlineItem : boundHeadlines) {
                isHeadlineAcknowledged = mWsiApp.getHeadlinesManager().isHeadlineAcknowledged(headlineItem,
                        mLocationSettings.getCurrentLocation());
                if(!isHeadlineAcknowledged) {
                    break;
                }
            }
            // Collapsing the previously open group re-enters onGroupCollapsed, which resets
            // mExpandedItem and refreshes before the assignment below records this group.
            if(groupPosition != mExpandedItem && mExpandedItem != EXPANDED_ITEM_NONE) {
                mExpandableListView.collapseGroup(mExpandedItem);
            }
            super.onGroupExpanded(groupPosition);

            // Set before the listener and the refresh, so onExpand sees the new group and
            // notifyDataSetChanged reopens it.
            mExpandedItem = groupPosition;
            if(mExpandableDetailViewListener != null) {
                mExpandableDetailViewListener.onExpand(groupPosition);
            }
            notifyDataSetChanged();
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // After every refresh, expandItem scrolls to the open group and collapses the others.
            // Example: with mExpandedItem 3, group 3 is scrolled to and, being already open, fires
            // no new callback.
            if(EXPANDED_ITEM_NONE != mExpandedItem) {
                expandItem(mExpandedItem);
            }
        }

        @Override
        public final View getGroupView(final int groupPosition, final boolean isExpanded,
                                       View convertView, final ViewGroup parent) {
            final View view;

            if (isItemHasCustomLayout(groupPosition)) {
                view = getItemCustomView(groupPosition);
            } else {
                // getBoundHeadlines is called here and again for the pager and the dividers, so
                // the switcher, colors and headlines agree only if it returns the same set on each
                // call during one bind.
                view = getViewForStandardItem(groupPosition, isExpanded, convertView, parent, getBoundHeadlines(groupPosition));
            }

            return view;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
            View view = convertView;
            final DetailsItemViewHolder holder;
            // On reuse, getDetailsView receives the existing content view and its return value is
            // ignored, so the subclass must rebind that view in place.
            if ((view != null) && (view.getTag() != null) && (view.getTag() instanceof DetailsItemViewHolder)) {
                holder = (DetailsItemViewHolder)view.getTag();
                getDetailsView(groupPosition, holder.mBottomContent);
            } else {
                view = mInflater.inflate(DETAILS_LAYOUT, parent, false);
                final ViewGroup topContainer = (ViewGroup)view.findViewById(R.id.weather_details_item_with_headlines_details_top);
                final ViewGroup bottomContainer = (ViewGroup)view.findViewById(R.id.weather_details_item_with_headlines_details_bottom);
                holder = new DetailsItemViewHolder();
                holder.mTopContainer = topContainer;
                holder.mBottomContainer = bottomContainer;

                // On first inflation getDetailsView gets a null convertView; a null result leaves
                // the bottom container empty.
                holder.mBottomContent = getDetailsView(groupPosition, null);
                if (null != holder.mBottomContent) {
                    holder.mBottomContainer.addView(holder.mBottomContent);
                }

                view.setTag(holder);
            }

            return view;
        }

        private View getViewForStandardItem(final int groupPosition,
                                            final boolean isExpanded, View convertView,
                                            final ViewGroup parent, final Set<HeadlineItem> boundHeadlines) {
            View view = convertView;
            final GroupItemViewHolder viewHolder;

            // reuse the holder when the convert view carries one, otherwise inflate a new row
            if ((view != null) && (view.getTag() != null) && (view.getTag() instanceof GroupItemViewHolder)) {
                viewHolder = (GroupItemViewHolder) view.getTag();
            } else {
                viewHolder = new GroupItemViewHolder();
                view = mInflater.inflate(SUMMARY_LAYOUT, parent, false);

                final ViewGroup startContainer = (ViewGroup)view.findViewById(R.id.weather_details_item_with_headlines_start_container);
                final ViewGroup contentContainer = (ViewGroup)view.findViewById(R.id.weather_details_item_with_headlines_content_container);
                viewHolder.mEndView = view.findViewById(R.id.weather_details_item_with_headlines_end_container);
                viewHolder.mItemContentBackground = (ImageView) view.findViewById(R.id.weather_details_item_with_headlines_item_content_background);
                viewHolder.mItemBackground.mBackgroundContent = view.findViewById(R.id.weather_details_item_with_headlines_item_background_content);
                viewHolder.mItemBackground.mTopDivider = view.findViewById(R.id.weather_details_item_with_headlines_item_background_top_divider);
                viewHolder.mItemBackground.mBottomDivider = view.findViewById(R.id.weather_details_item_with_headlines_item_background_bottom_divider);
                viewHolder.mWeatherDetailsHeadlineSwitcher = view.findViewById(R.id.weather_details_headline_switcher);
                viewHolder.mHeadlinesContainer = (ViewGroup) view.findViewById(R.id.weather_details_item_with_headlines_headline_container);
                viewHolder.mRowContainer = (ViewGroup) view.findViewById(R.id.weather_details_item_group_row_container);
                viewHolder.mItemEndBackground = (ImageView) view.findViewById(R.id.weather_details_item_with_headlines_item_end_background);
                viewHolder.mItemStartBackground = (ImageView) view.findViewById(R.id.weather_details_item_with_headlines_item_start_background);

                // Recorded once at inflation; later binds of the same recycled row change only
                // mCurrentPosition.
                viewHolder.mInitPosition = groupPosition;
                viewHolder.mGroupIndicator = (ImageView) view.findViewById(R.id.weather_details_item_with_headlines_indicator);

                // Unlike the content view, the start view is only stored in the holder and passed
                // to initGroupItem; this method does not add it to startContainer.
                viewHolder.mStartView = getStartView(groupPosition, null, view, startContainer);
                viewHolder.mContentView = getContentView(groupPosition, null, view);
                viewHolder.mContentContainer = contentContainer;

                if (null != viewHolder.mContentView) {
                    // Inserted at index 0 so it comes before any children the layout already
                    // declares in the content container.
                    contentContainer.addView(viewHolder.mContentView, 0);
                }

                viewHolder.mRootView = view;
                view.setTag(viewHolder);
            }

            // These two resets run on every bind, fresh or recycled, before the subclass and the
            // color code change the row.
            viewHolder.mCurrentPosition = groupPosition;
            viewHolder.mContentContainer.setBackgroundColor(Color.TRANSPARENT);

            // The switcher's title and icon are cleared first, so a recycled row never keeps
            // another group's headline.
            ((TextView) viewHolder.mWeatherDetailsHeadlineSwitcher.findViewById(R.id.headline_item_title)).setText(null);
            ((ImageView) viewHolder.mWeatherDetailsHeadlineSwitcher.findViewById(R.id.headline_item_icon)).setImageDrawable(null);
            // Example: headlines A acknowledged and B not, iterated as A then B, fills the
            // switcher with B's title and icon.
            if (!boundHeadlines.isEmpty()) {
                // Only the first unacknowledged headline, in set iteration order, fills the
                // switcher's title and icon. If all headlines are acknowledged, they stay empty.
                if (isContainsNotViedHeadlines(boundHeadlines)) {
                    for (HeadlineItem headlineItem : boundHeadlines) {
                        final boolean isHeadlineAcknowledged = mWsiApp.getHeadlinesManager().
                                isHeadlineAcknowledged(headlineItem, mLocationSettings.getCurrentLocation());
                        if (!isHeadlineAcknowledged) {
                            final TextView title = (TextView) (viewHolder.mWeatherDetailsHeadlineSwitcher.findViewById(R.id.headline_item_title));
                            final ImageView icon = (ImageView) (viewHolder.mWeatherDetailsHeadlineSwitcher.findViewById(R.id.headline_item_icon));
                            title.setText(headlineItem.getTitle());
                            icon.setImageResource(headlineItem.getIcon(mWsiApp));
                            break;
                        }
                    }
                }
            }

            // The subclass hook runs before the row colors, so colors set by
            // initializeItemRowColor replace any it applied to those same background views.
            initGroupItem(groupPosition, view, viewHolder.mStartView, viewHolder.mContentView);
            initializeItemRowColor(groupPosition, isExpanded, boundHeadlines, view, viewHolder);
            initializeBoundHeadlinesView(getBoundHeadlines(groupPosition), viewHolder.mHeadlinesContainer);
            initializeHeadlineAndRowSeparator(view, getBoundHeadlines(groupPosition));

            // Posted so it runs after the current bind; the captured isExpanded picks state set 1
            // for an open group and 0 for a closed one on the indicator drawable.
            mExpandableListView.post(new Runnable() {
                @Override
                public void run() {
                    if (isAdapterSupportDetailsIndicator()) {
                        final int stateSet;
                        if (getChildrenCount(groupPosition) == 0) {
                            // INVISIBLE keeps the indicator's space, so rows with and without
                            // details keep the same width.
                            viewHolder.mGroupIndicator.setVisibility(View.INVISIBLE);
                        } else {
                            viewHolder.mGroupIndicator.setVisibility(View.VISIBLE);
                            stateSet = isExpanded ? 1 : 0;

                            final Drawable indicatorDrawable = viewHolder.mGroupIndicator.getDrawable();
                            indicatorDrawable.setState(GROUP_STATE_SETS[stateSet]);
                        }
                    } else {
                        viewHolder.mEndView.setVisibility(View.GONE);
                    }
                }
            });

            return view;
        }

        /**
         * The four backgrounds are cleared first so a recycled row keeps no color from the group
         * it showed before.
         */
        private void initializeItemRowColor(final int groupPosition, final boolean isExpanded, final Set<HeadlineItem> boundHeadlines,
                                            View view, final GroupItemViewHolder viewHolder) {
            viewHolder.mItemContentBackground.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.mItemEndBackground.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.mRootView.setBackgroundColor(Color.TRANSPARENT);
            viewHolder.mRowContainer.setBackgroundColor(Color.TRANSPARENT);
            if (boundHeadlines != null && !boundHeadlines.isEmpty()) {
                // The start strip takes the color of the first headline in the set's iteration
                // order, with its alpha forced to opaque.
                viewHolder.mItemStartBackground.setBackgroundColor(clearHeadlineColor(boundHeadlines.iterator().next()));
                viewHolder.mItemBackground.setContentColor(mWsiApp.getResources().getColor(R.color.impact_headline_item_not_active_color));
                // Both branches color the dividers with the skin separator color; only the content
                // and start strip differ.
                viewHolder.mItemBackground.setDividersColor(mListViewDividerColor);
                initColorOfItemWithNotViewedHeadlines(boundHeadlines, viewHolder);
            } else {
                viewHolder.mItemBackground.setDividersColor(mListViewDividerColor);
                viewHolder.mItemBackground.setContentColor(getGroupItemColor(isExpanded));
                viewHolder.mItemStartBackground.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        /**
         * Returns true at the first headline not acknowledged for the current location, and false
         * for an empty set.
         */
        private boolean isContainsNotViedHeadlines(final Set<HeadlineItem> boundHeadlines) {
            boolean isNotViewedHeadlineExistOnScreen = false;
            for (HeadlineItem headlineItem : boundHeadlines) {
                final boolean isHeadlineAcknowledged = mWsiApp.getHeadlinesManager().
                        isHeadlineAcknowledged(headlineItem, mLocationSettings.getCurrentLocation());
                if (!isHeadlineAcknowledged) {
                    isNotViewedHeadlineExistOnScreen = true;
                    break;
                }
            }
            return isNotViewedHeadlineExistOnScreen;
        }

        private void initColorOfItemWithNotViewedHeadlines(final Set<HeadlineItem> boundHeadlines, final GroupItemViewHolder viewHolder) {
            // The row container color comes from getRowColorFromHeadlines for any non-empty set,
            // whether its headlines are acknowledged or not.
            viewHolder.mRowContainer.setBackgroundColor(getRowColorFromHeadlines(boundHeadlines));
        }

        private int getColorForHeadlineItemContentSection(final HeadlineItem headlineItem) {
            // The headline color is made opaque before it is blended with the summary section
            // color.
            final int headlineBackgroundColor = clearHeadlineColor(headlineItem);
            final int summarySectionBackgroundColor = mWsiApp.getResources().getColor(R.color.impact_headline_item_color);
            return UIUtils.blendColors(headlineBackgroundColor, summarySectionBackgroundColor, 0.85f);
        }

        private int getScreenWidth() {
            WindowManager wm = (WindowManager) mWsiApp.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Returns the default display's width in pixels.
            return display.getWidth();
        }

        /**
         * Called by the outer reset and by the posted headline refresh, always right before
         * notifyDataSetChanged; its body is empty.
         */
        public void reset() {

        }
    }
}
