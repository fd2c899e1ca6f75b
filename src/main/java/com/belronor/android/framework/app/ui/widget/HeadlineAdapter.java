/*
 * Pages a ViewPager over a list of headline items and gets each page's view from a
 * HeadlineItemAdapter. Only the first page may use the adapter's default view. Every page can have
 * its video holder hidden and has swiping turned off unless dismissal is enabled. Each page is
 * tagged with its position and added to the container, and destroyItem removes the same view. The
 * list is kept by reference, so getCount follows the list's current size.
 */
package com.belronor.android.framework.app.ui.widget;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.utils.Ui;
import com.belronor.android.weather.R;

import java.util.List;

public class HeadlineAdapter extends PagerAdapter {

    private final List<HeadlineItem> mHeadlineItems;
    private final HeadlineItemAdapter mHeadlineItemAdapter;
    /**
     * These initial values are always overwritten, because each constructor ends in the
     * four-argument one.
     */
    private boolean mHideThumbnail = true;
    private boolean mDismissEnabled = false;

    public HeadlineAdapter(List<HeadlineItem> headlineItem, HeadlineItemAdapter headlineItemAdapter, boolean hideThumbnail, boolean dismissible) {
        mHeadlineItems = headlineItem;
        mHeadlineItemAdapter = headlineItemAdapter;
        mHideThumbnail = hideThumbnail;
        mDismissEnabled = dismissible;
    }

    /**
     * Dismissal is off, so every page built by this adapter has its swipe disabled.
     */
    public HeadlineAdapter(final List<HeadlineItem> headlineItem, final HeadlineItemAdapter headlineItemAdapter, boolean hideThumbnail) {
        this(headlineItem, headlineItemAdapter, hideThumbnail, false);
    }

    /**
     * Thumbnails are hidden and dismissal is off.
     */
    public HeadlineAdapter(final List<HeadlineItem> headlineItem, final HeadlineItemAdapter headlineItemAdapter) {
        this(headlineItem, headlineItemAdapter, true, false);
    }

    @Override
    public int getCount() {
        return mHeadlineItems.size();
    }

    @Override
    public Object instantiateItem(final View container, final int position) {
        View view;

        // Only position 0 asks for a default view, and a null result falls back to the normal
        // getView.
        if (position == 0) {
            final View defaultView = mHeadlineItemAdapter.getDefaultView(mHeadlineItems.get(position));
            view = defaultView == null ? mHeadlineItemAdapter.getView(mHeadlineItems.get(position)) : defaultView;

        } else {
            view = mHeadlineItemAdapter.getView(mHeadlineItems.get(position));
        }

        // Hide the video thumbnail holder if requested
        if (view.findViewById(R.id.headline_item_video_holder) != null) {
            if (mHideThumbnail) {
                view.findViewById(R.id.headline_item_video_holder).setVisibility(View.GONE);
            }
            // Center text vertically
            ((TextView) view.findViewById(R.id.headline_item_title)).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        disableSwipe(view);

        // The page is tagged with its position so code holding only the view can tell which item
        // it shows.
        view.setTag(position);

        ((ViewGroup) container).addView(view);
        return view;
    }

    private void disableSwipe(final View view) {
        // Swiping is turned off only when dismissal is off and the page layout actually contains a
        // swipe container.
        if (!mDismissEnabled && view != null && view.findViewById(R.id.swipelayout) != null) {
            SwipeLayout swipeLayout = (SwipeLayout) Ui.viewById(view, R.id.swipelayout);
            swipeLayout.setSwipeEnabled(false);
        }
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public void destroyItem(final View container, final int position, final Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
