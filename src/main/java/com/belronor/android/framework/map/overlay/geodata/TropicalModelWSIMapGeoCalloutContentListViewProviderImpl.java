/*
 * Supplies the list-style callout content for tropical model tracks: the base provider inflates
 * the layout named here and shows the adapter built here. The superclass adapter produces each row
 * view. The row's background is then tinted with the track's color at reduced alpha, and the row
 * shows the storm name, number and report type of the item's tropical model track.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.TropicalModelTrack;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.List;

class TropicalModelWSIMapGeoCalloutContentListViewProviderImpl
        extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_tropical_model_track_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsManager,
            List<GeoOverlayItem> items) {
        return new TropicalModelTrackGeoCalloutListAdapterImpl(context,
                R.layout.geo_callout_tropical_model_track_list_item,
                R.id.geo_callout_tropical_model_track_list_item_value_name,
                items);
    }

    private static class TropicalModelTrackGeoCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {

        /**
         * Alpha value that ResourceUtils.applyAlpha combines with each track's color for the row
         * background.
         */
        private static final int ROW_BACKGROUND_TRANSPARENCY = 200;

        private TropicalModelTrackGeoCalloutListAdapterImpl(Context context, int resource, int textViewResourceId,
                List<GeoOverlayItem> items) {
            super(context, resource, textViewResourceId, items);
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = super.getView(position, convertView, parent);

            // Every item must wrap a tropical model track. The background is set on every call, so
            // a recycled row never keeps another track's color.
            TropicalModelTrack trackObject = getItem(position).getGeoObject().asTropicalModelTrack();

            int backgroundColor = ResourceUtils.applyAlpha(getContext().getResources().getColor(trackObject.getColorResID()), ROW_BACKGROUND_TRANSPARENCY);
            view.setBackgroundColor(backgroundColor);

            // This view is also the text view passed to the superclass, so the storm name replaces
            // the text the superclass set there.
            TextView name = (TextView) view.findViewById(R.id.geo_callout_tropical_model_track_list_item_value_name);
            name.setText(trackObject.getStormName());

            TextView number = (TextView) view.findViewById(R.id.geo_callout_tropical_model_track_list_item_value_number);
            number.setText(trackObject.getStormNumber());

            TextView type = (TextView) view.findViewById(R.id.geo_callout_tropical_model_track_list_item_value_type);
            // The report type is shown by its enum constant name, not by a localized string.
            type.setText(trackObject.getReportType().name());

            return view;
        }

    }

}
