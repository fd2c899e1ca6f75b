/*
 * Builds the body of a map callout for a storm cell: a legend header filled from the first overlay
 * item (icon, name, valid time, movement) and a ViewPager whose adapter depends on whether the
 * callback parameter carries storm-cell details. With details, a four-page adapter lays out fixed
 * lists of metric rows: sliders on page one and value-with-units text rows on the others. Each row
 * has a help button that shows or hides its info panel, and at most one panel is left open. The
 * same adapter is also the pager's page change listener, so turning a page closes any open panel.
 * Without details, a one-page adapter shows a fixed no-details layout instead.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCell;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetails;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.MarkerGeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DateTimeHelper;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.framework.utils.instantiation.InstancesPool;
import com.belronor.android.framework.utils.instantiation.InstancesPoolDelegate;
import com.belronor.android.framework.utils.instantiation.InstancesPoolFactory;
import com.belronor.android.framework.utils.widget.ControllableSeekBarWithBadge;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Storm-cell specialisation of the callout pager provider; it adds the legend header and picks the
 * pager adapter and page listener from the callback parameter.
 */
class EWSDWSIMapGeoCalloutContentPagerViewProviderImpl extends WSIMapGeoCalloutContentPagerViewProviderImpl {

    /**
     * Fills the legend in the inflated view first, then hands off to the base implementation and
     * returns its result unchanged.
     */
    @Override
    protected WSIMapGeoCalloutContentView prepareContentView(final View view,
                                                             final WSIMapSettingsHolder settingsManager,
                                                             final List<GeoOverlayItem> geoOverlayItems,
                                                             final Object callbackParam,
                                                             final Bundle savedState,
                                                             final WSIMapController mapController) {

        // Requires geoOverlayItems to be non-empty, and its first element must be a marker item
        // whose geo object is a storm cell, or the lookups in initGeoCalloutLegendView fail.
        initGeoCalloutLegendView(view, settingsManager, geoOverlayItems);

        return super.prepareContentView(view, settingsManager, geoOverlayItems, callbackParam, savedState, mapController);

    }

    @Override
    protected int getGeoCalloutContentViewLayout() {
        // Layout id handed to the base class for the callout body; it must contain every legend
        // view id looked up in initGeoCalloutLegendView.
        return R.layout.geo_callout_ewsd_storm_cell_content_layout;
    }

    @Override
    protected PagerAdapter createPageAdapter(final Context context,
                                             final WSIMapSettingsHolder settingsManager,
                                             final List<GeoOverlayItem> geoOverlayItems,
                                             final Object callbackParam) {
        final PagerAdapter pagerAdapter;

        // instanceof is false for null, so a missing callback parameter also gets the single
        // no-details page rather than a cast failure.
        if(!(callbackParam instanceof EWSDStormCellDetails)){
            pagerAdapter = new EWSDGeoCalloutNoDetailsPagerAdapterImpl();
        } else {
            pagerAdapter = new EWSDGeoCalloutPagerAdapterImpl((EWSDStormCellDetails)callbackParam);
        }

        return pagerAdapter;
    }

    @Override
    protected ViewPager.OnPageChangeListener createOnPageChangeListener(final PagerAdapter pagerAdapter) {
        final ViewPager.OnPageChangeListener onPageChangeListener;

        // Only the details adapter implements OnPageChangeListener, so the no-details case yields
        // a null listener.
        if(pagerAdapter instanceof ViewPager.OnPageChangeListener){
            onPageChangeListener = (ViewPager.OnPageChangeListener)pagerAdapter;
        } else{
            onPageChangeListener = null;
        }

        return onPageChangeListener;
    }


    /**
     * Writes the icon, name, valid time and movement of the storm cell into the four legend views;
     * only the first overlay item is used, even if more are passed.
     */
    private void initGeoCalloutLegendView(final View content,
                                          final WSIMapSettingsHolder settingsManager,
                                          final List<GeoOverlayItem> geoOverlayItems) {

        final Context context = content.getContext();
        final Resources res = context.getResources();

        // get(0) throws on an empty list; any further items are ignored here.
        final MarkerGeoOverlayItem overlayItem = geoOverlayItems.get(0).asMarkerGeoOverlayItem();

        final EWSDStormCell ewsdGeoObject = overlayItem.getGeoObject().asEWSDStormCell();

        // Storm icon
        final ImageView stormIconView = (ImageView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_content_legend_icon);
        // The icon comes from the overlay item itself, so the legend shows the same drawable as
        // the map marker.
        stormIconView.setImageDrawable(overlayItem.getDrawable(res));

        // Storm name
        final TextView stormNameView = (TextView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_content_legend_title);
        stormNameView.setText(getStormName(res, ewsdGeoObject));

        // Storm time
        final TextView stormTimeView = (TextView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_content_legend_time_value);
        stormTimeView.setText(getStormTimeStr(context, ewsdGeoObject));

        // Storm movement
        final TextView stormMovementView = (TextView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_content_legend_movement_value);
        stormMovementView.setText(getStormMovementStr(settingsManager, res, ewsdGeoObject));

    }

    /**
     * Maps the cell's icon code to a display name; codes 0 to 5 each have their own string
     * resource, and any other code, including negatives, gives an empty string.
     */
    private static String getStormName(final Resources res, final EWSDStormCell ewsdGeoObject) {

        // -1 is the sentinel for an unmatched icon code, tested after the switch.
        int stormNameResId = -1;

        switch (ewsdGeoObject.getIcon()) {
            case 0:
                stormNameResId = R.string.geo_callout_storm_strong;
                break;
            case 1:
                stormNameResId = R.string.geo_callout_storm_hail;
                break;
            case 2:
                stormNameResId = R.string.geo_callout_storm_severe_hail;
                break;
            case 3:
                stormNameResId = R.string.geo_callout_storm_mesocyclone;
                break;
            case 4:
                stormNameResId = R.string.geo_callout_storm_tornadic_signature;
                break;
            case 5:
                stormNameResId = R.string.geo_callout_storm_tornadic_debris;
                break;
            default:
                break;
        }

        // For example, icon 3 resolves to the mesocyclone string, while icon 9 leaves -1 and
        // returns "" without touching resources.
        return -1 == stormNameResId ? ""
                : res.getString(stormNameResId);

    }

    /**
     * Returns direction and speed joined by a space when the cell is moving, otherwise null.
     */
    private static String getStormMovementStr(final WSIMapSettingsHolder settingsManager,
                                              final Resources res, final EWSDStormCell ewsdGeoObject) {

        // Stays null when speed is zero or negative; TextView.setText treats null as empty text,
        // so the movement field is simply blank.
        String stormMovementStr = null;

        if (ewsdGeoObject.getSpeed() > 0.0f) {

            // Direction and speed are cast to int, which truncates toward zero: a speed of 12.9 is
            // formatted as 12, and a direction of 359.7 as 359.
            final String direction = StringsHelper.getStrDirectionFromAzimuth(res, (int)ewsdGeoObject.getDirection(),
                    settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class));
            final String speedStr = StringsHelper.getSpeedString(res, (int)ewsdGeoObject.getSpeed(), true,
                    settingsManager.getSettings(WSIMapMeasurementUnitsSettings.class));

            // Both parts are formatted with the user's measurement-unit settings fetched from the
            // settings holder.
            stormMovementStr =  direction + " " + speedStr;
        }

        return stormMovementStr;
    }

    /**
     * Formats the cell's valid time as a time-of-day string, choosing between two time pattern
     * resources through DateTimeHelper.chooseFormat.
     */
    private static String getStormTimeStr(final Context context, final EWSDStormCell ewsdGeoObject) {

        // The date pattern given to the constructor is replaced by applyPattern on the next line,
        // so only the chosen time pattern shapes the output; the formatter uses the default locale
        // and time zone.
        final SimpleDateFormat formatter = new SimpleDateFormat(context
                .getString(R.string.geo_callout_date_pattern));
        formatter.applyPattern(DateTimeHelper.chooseFormat(R.string.geo_callout_time_pattern,
                R.string.geo_callout_time_pattern_h24, context));
        return formatter.format(ewsdGeoObject.getValidTime());

    }

    /**
     * Fetches the system LayoutInflater from the given context; shared by both adapters and by the
     * row builders.
     */
    private static final LayoutInflater getLayoutInflater(final Context context){
        return ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
    }

    /**
     * Four-page adapter over storm-cell details: each page is a vertical list of metric rows built
     * from mPageConfiguration. It keeps track of which help button is open, and as the pager's
     * page listener it closes that panel when the page changes.
     */
    private static class EWSDGeoCalloutPagerAdapterImpl extends PagerAdapter implements View.OnClickListener,
            ViewPager.OnPageChangeListener {

        /**
         * Must match the number of pages put into mPageConfiguration and the cases handled in
         * instantiateItem.
         */
        private static final int EWSD_GEO_CALLOUT_PAGE_COUNT = 4;
        /**
         * Lower and upper bounds for the slider rows on page one; the slider's maximum is set from
         * EWSD_SLIDER_END.
         */
        private static final int EWSD_SLIDER_START = 0;
        private static final int EWSD_SLIDER_END = 10;
        /**
         * Capacity of the shared holder pool: 4 pages times 2 gives 8.
         */
        private static final int VIEW_HOLDERS_INSTANCES_POOL_SIZE = EWSD_GEO_CALLOUT_PAGE_COUNT * 2;


        /**
         * Static, so one pool backs every instance of this adapter; each help row takes one holder
         * from it in instantiateView.
         */
        private static final InstancesPool<ViewsListVisibilityToggle> VIEW_HOLDER_INSTANCES_POOL = InstancesPoolFactory.createInstancesPool(VIEW_HOLDERS_INSTANCES_POOL_SIZE,
                new ViewListVisibilityToggleInstancesPoolDelegateImpl());

        /**
         * Keyed by each row's help button view; the value holds that row's help container and
         * arrow so both flip together.
         */
        private Map<View, ViewsListVisibilityToggle> mItemsHelpInfoViewsMapping = new HashMap<>();
        /**
         * The help button whose panel is currently shown, or null when every panel is hidden.
         */
        private View mCurrentlyVisibleHelp = null;

        /**
         * Page index (0 to 3) to its ordered list of rows, built once in the constructor from the
         * details object.
         */
        private final SparseArray<List<EWSDCalloutListItem>> mPageConfiguration;

        private EWSDGeoCalloutPagerAdapterImpl(final EWSDStormCellDetails ewsdDetails){
            mPageConfiguration = createPagesConfiguration(ewsdDetails);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the page view; entries for its help buttons stay in
            // mItemsHelpInfoViewsMapping.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = null;
            final Context context = container.getContext();
            // Positions 0 to 3 are the only ones built, matching getCount.
            switch (position){
                case 0:
                case 1:
                case 2:
                case 3:
                    v = populatePage(context, position);
                    break;
                default:
                    break;
            }

            // The page is added to the container and the same view returned as the key, which is
            // what the identity check in isViewFromObject relies on.
            container.addView(v);

            return v;
        }

        @Override
        public int getCount() {
            return EWSD_GEO_CALLOUT_PAGE_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are their own keys, so identity is enough to match them.
            return view == obj;
        }


        /**
         * Keeps at most one help panel open: it first closes the open panel, if any, then opens
         * the tapped one unless the tap was on the same button. For example, with A open, a tap on
         * B closes A and opens B; a second tap on B closes B and clears mCurrentlyVisibleHelp.
         */
        @Override
        public void onClick(View view) {

            if(mCurrentlyVisibleHelp != null){
                // get must find an entry, so the view must be a help button registered in
                // instantiateView, or this throws a NullPointerException.
                mItemsHelpInfoViewsMapping.get(mCurrentlyVisibleHelp).toggleVisibility();
                mCurrentlyVisibleHelp.setSelected(false);
            }

            // equals is false for a null mCurrentlyVisibleHelp, so the first tap always opens the
            // tapped panel.
            if(!view.equals(mCurrentlyVisibleHelp)) {
                mItemsHelpInfoViewsMapping.get(view).toggleVisibility();
                // The selected state marks which help button is active.
                view.setSelected(true);
                mCurrentlyVisibleHelp = view;
            } else {
                mCurrentlyVisibleHelp = null;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {

            if(mCurrentlyVisibleHelp != null){
                mItemsHelpInfoViewsMapping.get(mCurrentlyVisibleHelp).toggleVisibility();
                mCurrentlyVisibleHelp.setSelected(false);
                mCurrentlyVisibleHelp = null;
            }

        }

        /**
         * Inflates the list container for a page and fills it with one view per configured row;
         * the content height is split evenly among the rows.
         */
        private View populatePage(final Context context, final int pageIndex){

            final LayoutInflater layoutInflater = getLayoutInflater(context);
            // Inflated without a parent; the adapter attaches it to the pager in instantiateItem.
            ViewGroup pageElementsContainer = (ViewGroup)layoutInflater.inflate(R.layout.geo_callout_ewsd_storm_cell_list_layout, null);
            final int height = context.getResources().getDimensionPixelSize(
                    R.dimen.geo_callout_ewsd_content_height);
            // Integer division: with a content height of 700 px, the seven-row fourth page gets
            // 100 px per row, and the eight-row second page gets 87 px, dropping 4 px. Each
            // configured page is non-empty, so the divisor is never zero.
            final int itemHeight = height / mPageConfiguration.get(pageIndex).size();
            for(final EWSDCalloutListItem item : mPageConfiguration.get(pageIndex)){
                final View createdView = instantiateView(context, item, itemHeight);
                // Used as a minimum, and the row is added with WRAP_CONTENT height, so rows can
                // still grow taller than their share.
                createdView.setMinimumHeight(itemHeight);
                pageElementsContainer.addView(createdView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            return pageElementsContainer;
        }

        /**
         * Inflates the row layout named by the item, sets its title and help text, wires the help
         * button to this adapter, and registers the help container and arrow under that button
         * before the item fills its own value views.
         */
        private View instantiateView(final Context context, final EWSDCalloutListItem item, final int viewHeight){
            // Both row layouts must contain the title, help text, help button, arrow and container
            // ids looked up below.
            final View content = getLayoutInflater(context).inflate(item.getItemLayout(), null);
            final TextView title = (TextView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_title);
            title.setText(item.getTitleResId());

            final TextView helpInfoDescription = (TextView)content
                    .findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_help_info_text);
            helpInfoDescription.setText(item.getHelpInfoTextResId());

            final ImageView helpInfoButton = (ImageView)content
                            .findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_help_info_button);
            // The adapter handles every help tap; the button view itself is the key that onClick
            // uses to find the matching panel.
            helpInfoButton.setOnClickListener(this);

            final View helpInfoArrow = content
                    .findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_help_info_arrow);
            final View helpInfoContainer = content
                    .findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_help_info_container);

            // A pooled holder gathers this row's help container and arrow so one toggle shows or
            // hides both.
            final ViewsListVisibilityToggle viewHolder = VIEW_HOLDER_INSTANCES_POOL.takeInstance();
            viewHolder.addView(helpInfoContainer);
            viewHolder.addView(helpInfoArrow);
            mItemsHelpInfoViewsMapping.put(helpInfoButton, viewHolder);

            // Called last, so the subclass sees a fully wired row and only fills its own slider or
            // value text.
            item.initItemViewDetails(content);

            return content;
        }

        /**
         * Builds the fixed row lists for the four pages from the details object: six 0 to 10
         * sliders on page one, and value-with-units text rows on the rest (8, 8 and 7 rows).
         */
        private SparseArray<List<EWSDCalloutListItem>> createPagesConfiguration(final EWSDStormCellDetails ewsdDetails){

            // Sized for the four pages.
            final SparseArray<List<EWSDCalloutListItem>> pageConfiguration = new SparseArray<>(EWSD_GEO_CALLOUT_PAGE_COUNT);

            final List<EWSDCalloutListItem> firstPage = new ArrayList<>();
            // Each slider row carries title and help resources, the shared 0 to 10 bounds and the
            // raw float score from the details.
            firstPage.add(new EWSDCalloutListItemWithSlider(R.string.android_geo_callout_ewsd_hot_storm_index,
                                                            R.string.android_geo_callout_ewsd_hot_storm_index_help_info,
                                                            EWSD_SLIDER_START, EWSD_SLIDER_END, ewsdDetails.getHotStormIndex()));

            firstPage.add(new EWSDCalloutListItemWithSlider(R.string.android_geo_callout_ewsd_tornado_impact,
                                                            R.string.android_geo_callout_ewsd_tornado_impact_help_info,
                                                            EWSD_SLIDER_START, EWSD_SLIDER_END, ewsdDetails.getTornadoImpact()));
            firstPage.add(new EWSDCalloutListItemWithSlider(R.string.android_geo_callout_ewsd_hail_impact,
                                                            R.string.android_geo_callout_ewsd_hail_impact_help_info,
                                                            EWSD_SLIDER_START, EWSD_SLIDER_END, ewsdDetails.getHailImpact()));
            firstPage.add(new EWSDCalloutListItemWithSlider(R.string.android_geo_callout_ewsd_wind_impact,
                                                            R.string.android_geo_callout_ewsd_wind_impact_help_info,
                                                            EWSD_SLIDER_START, EWSD_SLIDER_END, ewsdDetails.getWindImpact()));
            firstPage.add(new EWSDCalloutListItemWithSlider(R.string.android_geo_callout_ewsd_lightning_impact,
                                                            R.string.android_geo_callout_ewsd_lightning_impact_help_info,
                                                            EWSD_SLIDER_START, EWSD_SLIDER_END, ewsdDetails.getLightingImpact()));
            firstPage.add(new EWSDCalloutListItemWithSlider(R.string.android_geo_callout_ewsd_flooding_impact,
                                                            R.string.android_geo_callout_ewsd_flooding_impact_help_info,
                                                            EWSD_SLIDER_START, EWSD_SLIDER_END, ewsdDetails.getFloodingImpact()));

            final List<EWSDCalloutListItem> secondPage = new ArrayList<>();
            // Text rows carry title and help resources, the raw float value and a units string
            // resource.
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_mixed_layer_cape,
                                                               R.string.android_geo_callout_ewsd_mixed_layer_cape_help_info,
                                                               ewsdDetails.getMixedLayerCAPE(), R.string.android_geo_callout_ewsd_mixed_layer_cape_units));
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_mixed_layer_cin,
                                                               R.string.android_geo_callout_ewsd_mixed_layer_cin_help_info,
                                                               ewsdDetails.getMixedLayerCIN(), R.string.android_geo_callout_ewsd_mixed_layer_cin_units));
            // Dimensionless values use the empty_string resource for units, so only the number and
            // a trailing space are shown.
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_mixed_layer_lifted_index,
                                                               R.string.android_geo_callout_ewsd_mixed_layer_lifted_index_help_info,
                                                               ewsdDetails.getMixedLayerLiftedIndex(), R.string.empty_string));
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_01_km_shear,
                                                               R.string.android_geo_callout_ewsd_01_km_shear_help_info,
                                                               ewsdDetails.getShear01KM(), R.string.android_geo_callout_ewsd_01_km_shear_units));
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_06_km_shear,
                                                               R.string.android_geo_callout_ewsd_06_km_shear_help_info,
                                                               ewsdDetails.getShear06KM(), R.string.android_geo_callout_ewsd_06_km_shear_units));
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_03_km_stm_relative_helicity,
                                                               R.string.android_geo_callout_ewsd_03_km_stm_relative_helicity_help_info,
                                                               ewsdDetails.getStmRelativeHelicity03KM(), R.string.android_geo_callout_ewsd_03_km_stm_relative_helicity_units));
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_freezing_level_height,
                                                               R.string.android_geo_callout_ewsd_freezing_level_height_help_info,
                                                               ewsdDetails.getFreezingLevelHeight(), R.string.android_geo_callout_ewsd_freezing_level_height_units));
            secondPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_energy_helicity_index,
                                                               R.string.android_geo_callout_ewsd_energy_helicity_index_help_info,
                                                               ewsdDetails.getEnergyHelicityIndex(), R.string.empty_string));

            final List<EWSDCalloutListItem> thirdPage = new ArrayList<>();
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_vil,
                                                              R.string.android_geo_callout_ewsd_vil_help_info,
                                                              ewsdDetails.getVIL(), R.string.android_geo_callout_ewsd_vil_units));
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_height_of_max_dbz,
                                                              R.string.android_geo_callout_ewsd_height_of_max_dbz_help_info,
                                                              ewsdDetails.getHeightOfMaxDBZ(), R.string.android_geo_callout_ewsd_height_of_max_dbz_units));
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_height_of_50_dbz,
                                                              R.string.android_geo_callout_ewsd_height_of_50_dbz_help_info,
                                                              ewsdDetails.getHeightOf50DBZ(), R.string.android_geo_callout_ewsd_height_of_50_dbz_units));
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_reflectivity_at_20_isotherm,
                                                              R.string.android_geo_callout_ewsd_reflectivity_at_20_isotherm_help_info,
                                                              ewsdDetails.getReflectivityAtn20Isotherm(), R.string.android_geo_callout_ewsd_reflectivity_at_20_isotherm_units));
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_max_dbz,
                                                              R.string.android_geo_callout_ewsd_max_dbz_help_info,
                                                              ewsdDetails.getMaxDBZ(), R.string.android_geo_callout_ewsd_max_dbz_units));
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_max_hail_size,
                                                              R.string.android_geo_callout_ewsd_max_hail_size_help_info,
                                                              ewsdDetails.getMaxHailSize(), R.string.android_geo_callout_ewsd_max_hail_size_units));
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_prob_of_severe_hail,
                                                              R.string.android_geo_callout_ewsd_prob_of_severe_hail_help_info,
                                                              ewsdDetails.getProbOfSevereHail(), R.string.android_geo_callout_ewsd_prob_of_severe_hail_units));
            thirdPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_prob_of_hail,
                                                              R.string.android_geo_callout_ewsd_prob_of_hail_help_info,
                                                              ewsdDetails.getProbOfHail(), R.string.android_geo_callout_ewsd_prob_of_hail_units));

            final List<EWSDCalloutListItem> forthPage = new ArrayList<>();
            forthPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_precip_rate,
                                                              R.string.android_geo_callout_ewsd_precip_rate_help_info,
                                                              ewsdDetails.getPrecipRate(), R.string.android_geo_callout_ewsd_precip_rate_units));
            forthPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_storm_top_at_30_dbz,
                                                              R.string.android_geo_callout_ewsd_storm_top_at_30_dbz_help_info,
                                                              ewsdDetails.getStormTopAt30DBZ(), R.string.android_geo_callout_ewsd_storm_top_at_30_dbz_units));
            forthPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_storm_volume,
                                                              R.string.android_geo_callout_ewsd_storm_volume_help_info,
                                                              ewsdDetails.getStormVolume(), R.string.android_geo_callout_ewsd_storm_volume_units));
            forthPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_meso_low_level_rotational_velocity,
                                                              R.string.android_geo_callout_ewsd_meso_low_level_rotational_velocity_help_info,
                                                              ewsdDetails.getMesoLowLevelVelocity(), R.string.android_geo_callout_ewsd_meso_low_level_rotational_velocity_units));
            forthPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_meso_max_gate_to_gate_shear,
                                                              R.string.android_geo_callout_ewsd_meso_max_gate_to_gate_shear_help_info,
                                                              ewsdDetails.getMesoMaxGateToGateShear(), R.string.android_geo_callout_ewsd_meso_max_gate_to_gate_shear_units));
            forthPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_tvs_low_level_gate_to_gate_shear,
                                                              R.string.android_geo_callout_ewsd_tvs_low_level_gate_to_gate_shear_help_info,
                                                              ewsdDetails.getTVSLowLevelGateToGateShear(), R.string.android_geo_callout_ewsd_tvs_low_level_gate_to_gate_shear_units));
            forthPage.add(new EWSDCalloutListItemWithTextView(R.string.android_geo_callout_ewsd_total_cg_lightning_strikes,
                                                              R.string.android_geo_callout_ewsd_total_cg_lightning_strikes_help_info,
                                                              ewsdDetails.getTotalCGLightningStrikes(), R.string.android_geo_callout_ewsd_total_cg_lightning_strikes_units));

            // Keys are appended in ascending order 0 to 3, which is the order SparseArray.append
            // handles without re-sorting.
            pageConfiguration.append(0, firstPage);
            pageConfiguration.append(1, secondPage);
            pageConfiguration.append(2, thirdPage);
            pageConfiguration.append(3, forthPage);

            return pageConfiguration;
        }

        /**
         * Holds a list of views and flips each one between VISIBLE and GONE; each view is flipped
         * on its own, so views added together must start in the same state to stay in step.
         */
        private static class ViewsListVisibilityToggle{
            private List<View> mViews = new ArrayList<>();
            private void addView(final View view){
                mViews.add(view);
            }

            private void toggleVisibility(){
                for(View view : mViews){
                    // Anything other than VISIBLE, including INVISIBLE, becomes VISIBLE.
                    view.setVisibility((view.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE));
                }
            }

            /**
             * Empties the list so a pooled holder can be reused for another row.
             */
            private void reset(){
                mViews.clear();
            }
        }

        /**
         * Pool delegate for the visibility holders: creates empty holders, clears them through
         * reset when restored, and names the pool.
         */
        private static class ViewListVisibilityToggleInstancesPoolDelegateImpl implements
                InstancesPoolDelegate<ViewsListVisibilityToggle> {

            private static final String POOL_NAME = "ViewsListVisibilityTogglesInstancesPool";

            @Override
            public ViewsListVisibilityToggle createInstance() {
                return new ViewsListVisibilityToggle();
            }

            @Override
            public void restoreInstanceInitialState(ViewsListVisibilityToggle holder) {
                holder.reset();
            }

            @Override
            public String getInstancesPoolName() {
                return POOL_NAME;
            }

        }

    }

    /**
     * Fallback adapter for cells without details: a single page inflated from the no-details
     * layout each time it is needed.
     */
    private static class EWSDGeoCalloutNoDetailsPagerAdapterImpl extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and then attached to the pager, which is how the container
            // holds it.
            final View v = getLayoutInflater(container.getContext()).inflate(R.layout.geo_callout_ewsd_storm_cell_content_no_details, null);
            container.addView(v);
            return v;
        }

        @Override
        public int getCount() {
            // Only one page, so the pager never asks for more than position 0.
            return 1;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }

    /**
     * Row showing a score on a read-only slider with a colored thumb, a badge with the rounded
     * value, and labels for both ends of the range.
     */
    private static class EWSDCalloutListItemWithSlider extends EWSDCalloutListItem {

        private final int mSliderStartValue;
        private final int mSliderEndValue;
        private final float mSliderValue;

        private EWSDCalloutListItemWithSlider(final int title, final int description,
                                              final int sliderStart,
                                              final int sliderEnd,
                                              final float sliderValue) {
            super(title, description);
            mSliderStartValue = sliderStart;
            mSliderEndValue = sliderEnd;
            mSliderValue = sliderValue;
        }

        @Override
        public int getItemLayout() {
            return R.layout.geo_callout_ewsd_storm_cell_list_item_seek_bar_layout;
        }

        @Override
        public void initItemViewDetails(final View content) {

            final ControllableSeekBarWithBadge seekBar = (ControllableSeekBarWithBadge)content
                        .findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_seek_bar);

            // Only the maximum is set; the bar counts from 0, which is also the start value passed
            // in by createPagesConfiguration.
            seekBar.setMax(mSliderEndValue);
            // Math.round rounds half up: 6.5 becomes 7, giving an orange thumb, progress 7 and
            // badge text "7"; 6.4 becomes 6.
            final int value = Math.round(mSliderValue);
            seekBar.setThumb(getThumbIcon(content.getContext().getResources(), value));
            seekBar.setProgress(value);
            seekBar.setBadgeText(String.valueOf(value));
            seekBar.setHandleTouch(false);

            final TextView startLabel = (TextView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_seek_bar_start_label);
            startLabel.setText(String.valueOf(mSliderStartValue));

            final TextView endLabel = (TextView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_list_item_seek_bar_end_label);
            endLabel.setText(String.valueOf(mSliderEndValue));
        }

        /**
         * Picks the thumb color from the rounded score: 0 to 2 green, 3 to 4 yellow, 5 to 7
         * orange, and anything else red, which covers 8 to 10 and also out-of-range values such as
         * negatives or scores above 10.
         */
        private Drawable getThumbIcon(final Resources res, final int severity){

            final int thumbResourecId;

            switch (severity){
                case 0:
                case 1:
                case 2:
                    thumbResourecId = R.drawable.stormcast_triangle_green;
                    break;
                case 3:
                case 4:
                    thumbResourecId = R.drawable.stormcast_triangle_yellow;
                    break;
                case 5:
                case 6:
                case 7:
                    thumbResourecId = R.drawable.stormcast_triangle_orange;
                    break;
                default:
                    thumbResourecId = R.drawable.stormcast_triangle_red;
                    break;
            }

            return res.getDrawable(thumbResourecId);
        }

    }

    /**
     * Row showing a numeric value followed by its units string.
     */
    private static class EWSDCalloutListItemWithTextView extends EWSDCalloutListItem{

        private final float mValue;
        private final int mUnitsStrResId;

        private EWSDCalloutListItemWithTextView(final int title, final int description,
                                                final float value, final int unitsStrResId) {
            super(title, description);
            mValue = value;
            mUnitsStrResId = unitsStrResId;
        }

        @Override
        public int getItemLayout() {
            return R.layout.geo_callout_ewsd_storm_cell_list_item_text_view_layout;
        }

        @Override
        public void initItemViewDetails(final View content) {

            final TextView view = (TextView)content.findViewById(R.id.geo_callout_ewsd_storm_cell_content_view_list_item_description);
            // The float is concatenated using its default string form, so 1500f shows as "1500.0"
            // followed by a space and the units text, and a blank units resource leaves a trailing
            // space.
            view.setText(mValue + " " + content.getContext().getString(mUnitsStrResId));
        }
    }

    /**
     * Common base for callout rows: holds the title and help text resource ids, while subclasses
     * give the row layout and fill its value views once the shared parts are set up.
     */
    private abstract static class EWSDCalloutListItem{

        private final int mTitleResId;
        /**
         * String resource id for the text shown in the row's help panel.
         */
        private final int mHeloInfoTextResId;

        protected EWSDCalloutListItem(int titleResId, int descriptionResId) {
            mTitleResId = titleResId;
            mHeloInfoTextResId = descriptionResId;
        }

        int getTitleResId() {
            return mTitleResId;
        }

        int getHelpInfoTextResId() {
            return mHeloInfoTextResId;
        }

        /**
         * Layout id inflated for the row in instantiateView.
         */
        abstract int getItemLayout();

        /**
         * Fills the subclass-specific views after the title, help text and help toggle are already
         * wired.
         */
        abstract void initItemViewDetails(final View content);
    }

}
