/*
 * Builds callout content that shows geo overlay items as pages of a ViewPager, with an optional
 * row of clickable indicator icons. prepareContentView asks subclasses for a PagerAdapter, passes
 * that adapter to the subclass listener factory, and wraps both in the nested view class. That
 * view registers itself as the pager's listener. It forwards every page event to the subclass
 * listener and keeps the indicator selection in step with the selected page. The current page
 * index is written to the instance-state Bundle and read back in the constructor.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

abstract class WSIMapGeoCalloutContentPagerViewProviderImpl extends AbstractWSIMapGeoCalloutContentViewProviderImpl {

    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(View view,
            WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> items, Object data,
            Bundle savedInstanceState, WSIMapController mapController) {
        // The adapter is built first because the listener factory receives it, so a subclass
        // listener can look up pages while handling events.
        PagerAdapter adapter = createPageAdapter(view.getContext(), settingsManager, items, data);
        return createWSIMapGeoCalloutContentView(view, settingsManager, createOnPageChangeListener(adapter),
                savedInstanceState, mapController, adapter);
    }
    
    /**
     * Overridable hook: a subclass can return its own subclass of the nested view while reusing
     * the same adapter, listener and saved state.
     */
    protected WSIMapGeoCalloutContentViewWithViewPager createWSIMapGeoCalloutContentView(View view,
            WSIMapSettingsHolder settingsManager, OnPageChangeListener listener, Bundle savedInstanceState,
            WSIMapController mapController, PagerAdapter adapter) {
        return new WSIMapGeoCalloutContentViewWithViewPager(view, settingsManager, adapter, listener, savedInstanceState, mapController);
    }

    /**
     * Subclass hook for the listener that receives every page event forwarded by the nested view;
     * it may be null, since each forward checks for null.
     */
    protected abstract OnPageChangeListener createOnPageChangeListener(PagerAdapter adapter);

    /**
     * Subclass hook that turns the overlay items and extra data into pages; its page count also
     * sets how many indicator icons are created.
     */
    protected abstract PagerAdapter createPageAdapter(Context context, WSIMapSettingsHolder settingsManager,
            List<GeoOverlayItem> items, Object data);

    /**
     * Content view that owns the pager and the optional indicator row. It acts as both the click
     * listener for indicator icons and the pager's page-change listener.
     */
    protected static class WSIMapGeoCalloutContentViewWithViewPager extends WSIMapGeoCalloutContentView
            implements OnClickListener, OnPageChangeListener {
        private ViewPager mViewPager;
        private PageIndicatorMediator mPageIndicatorMediator;
        private ViewGroup mPageIndicatorHolder;
        private OnPageChangeListener mExternalOnPageChangeListener;
        private PagerAdapter mViewPagerAdapter;

        /**
         * Bundle key for the selected page, written by onSaveInstanceState and read in the
         * constructor.
         */
        private static final String PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM = "param_map_geo_callout_view_pager_current_item";

        protected WSIMapGeoCalloutContentViewWithViewPager(View view, WSIMapSettingsHolder settingsManager,
                PagerAdapter adapter, OnPageChangeListener onPageChangeListener, Bundle savedInstanceState,
                WSIMapController mapController) {
            super(view, settingsManager, savedInstanceState);

            mViewPagerAdapter = adapter;
            // The pager is required, so a layout without it fails fast with
            // IllegalArgumentException instead of a later NullPointerException.
            mViewPager = (ViewPager) view.findViewById(R.id.geo_callout_content_view_pager);
            if (null == mViewPager) {
                throw new IllegalArgumentException("Layout must contain ViewPager with following id: "
                        + "geo_callout_content_view_pager");
            }

            // The indicator holder is optional and is looked up through this FrameLayout, which
            // already contains the inflated view after super.
            mPageIndicatorHolder = (ViewGroup) findViewById(R.id.geo_callout_content_view_pager_page_indicator);

            mExternalOnPageChangeListener = onPageChangeListener;

            // Indicators appear only with a holder and more than one page. For a 3-page adapter,
            // three icons are added and the first is marked selected. With one page the mediator
            // stays null, so onPageSelected skips indicator updates.
            if (null != mPageIndicatorHolder && adapter.getCount() > 1) {
                mPageIndicatorHolder.setVisibility(View.VISIBLE);
                mPageIndicatorMediator = new PageIndicatorMediator(mPageIndicatorHolder);
                for (int i = 0; i < adapter.getCount(); i++) {
                    addPageIndicator(mViewPager, view.getContext());
                }
            }

            // This view, not the external listener, is registered on the pager, so indicator
            // syncing always runs before events are forwarded.
            mViewPager.setOnPageChangeListener(this);
            mViewPager.setAdapter(adapter);
            // Restored after setAdapter because ViewPager ignores setCurrentItem while it has no
            // adapter.
            if (null != savedInstanceState) {
                mViewPager.setCurrentItem(savedInstanceState.getInt(PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM));
            }

        }

        @Override
        public void onClick(View v) {
            // The icon's position among the holder's children is its page index; the scroll is
            // smooth.
            mViewPager.setCurrentItem(getPageIndicatorItemIndex(v), true);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (null != mExternalOnPageChangeListener) {
                mExternalOnPageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (null != mExternalOnPageChangeListener) {
                mExternalOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        /**
         * The external listener is told first, then the matching indicator icon is selected.
         */
        @Override
        public void onPageSelected(int position) {
            if (null != mExternalOnPageChangeListener) {
                mExternalOnPageChangeListener.onPageSelected(position);
            }
            if (null != mPageIndicatorMediator) {
                mPageIndicatorMediator.setActivePageIndicator(position);
            }
        }

        @Override
        protected void updateView() {
            // Called on measurement-unit changes; how pages redraw is up to the adapter's response
            // to notifyDataSetChanged.
            mViewPagerAdapter.notifyDataSetChanged();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt(PARAM_MAP_GEO_CALLOUT_VIEW_PAGER_CURRENT_ITEM, mViewPager.getCurrentItem());
        }

        /**
         * Linear search by equality over the holder's children; returns -1 when the view is not
         * among them.
         */
        private int getPageIndicatorItemIndex(View view) {
            int result = -1;
            for (int i = 0; i < mPageIndicatorHolder.getChildCount(); i++) {
                if (mPageIndicatorHolder.getChildAt(i).equals(view)) {
                    result = i;
                    break;
                }
            }
            return result;
        }

        /**
         * Inflated with a null parent and then added to the holder. Because the mediator starts at
         * EMPTY_SELECTION, the first icon added becomes active and later ones do not change the
         * selection.
         */
        private void addPageIndicator(ViewPager viewPager, Context context) {
            ImageView pageIndicatorIcon = (ImageView) getLayoutInflater(context).inflate(
                    R.layout.geo_callout_content_view_pager_page_indicator_icon, null);
            pageIndicatorIcon.setOnClickListener(this);
            mPageIndicatorHolder.addView(pageIndicatorIcon);

            if (PageIndicatorMediator.EMPTY_SELECTION == mPageIndicatorMediator.getActivePageIndicator()) {
                mPageIndicatorMediator.setActivePageIndicator(0);
            }
        }
        
        private static final LayoutInflater getLayoutInflater(Context context) {
            return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * This implementation is similar to RadioGroup implementation
         */
        private static class PageIndicatorMediator {
            /**
             * Tracks which child is selected, one at a time. EMPTY_SELECTION means nothing has
             * been selected yet.
             */
            private static final int EMPTY_SELECTION = -1;
            private ViewGroup mContainer;
            private int mCheckedChild = EMPTY_SELECTION;

            private PageIndicatorMediator(ViewGroup container) {
                mContainer = container;
            }

            private int getActivePageIndicator() {
                return mCheckedChild;
            }

            /**
             * Clears the old child before selecting the new one. On the first call the old index
             * is -1; getChildAt returns null for an out-of-range index, so the null check skips
             * it.
             */
            private void setActivePageIndicator(int position) {
                setPageIndicatorState(mCheckedChild, false);
                setPageIndicatorState(position, true);
                mCheckedChild = position;
            }

            private void setPageIndicatorState(int position, boolean checked) {
                View v = mContainer.getChildAt(position);
                if (null != v) {
                    v.setSelected(checked);
                }
            }
        }
    }
}
