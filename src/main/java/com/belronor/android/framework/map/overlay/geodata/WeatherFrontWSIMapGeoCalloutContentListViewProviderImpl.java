/*
 * Builds the callout list for pressure-center items. Each row shows a colored text symbol taken
 * from the item's PressureCenterType next to the item's description. Items reach the adapter
 * unchanged, with no sorting or de-duplication.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.PressureCenterType;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.List;

class WeatherFrontWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_pressure_center_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(Context context, final WSIMapSettingsHolder settingsManager,
            final List<GeoOverlayItem> overlayItems) {
        // The text view id given to ArrayAdapter is the description view, so its default text is
        // replaced in getView.
        return new PressureCenterGeoCalloutListAdapterImpl(context, R.layout.geo_callout_pressure_center_list_item,
                R.id.geo_callout_pressure_center_list_item_text, overlayItems, settingsManager);
    }

    private static class PressureCenterGeoCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {

        private WSIMapSettingsHolder mSettingsManager;

        private PressureCenterGeoCalloutListAdapterImpl(Context context, int resource, int textViewResourceId,
                List<GeoOverlayItem> items, WSIMapSettingsHolder settingsManager) {
            super(context, resource, textViewResourceId, items);
            mSettingsManager = settingsManager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class inflates or recycles the row; both text views are set on every call,
            // so recycled rows are fully overwritten.
            View view = super.getView(position, convertView, parent);

            GeoOverlayItem pressureCenterItem = getItem(position);
            PressureCenterType centerType = pressureCenterItem.getGeoObject().asPressureCenter().getType();

            TextView image = (TextView) view.findViewById(R.id.geo_callout_pressure_center_list_item_image_text);
            Context context = getContext();
            // Both the symbol's color resource and its text come from the pressure-center type, so
            // adding a type needs only its own color and text.
            image.setTextColor(context.getResources().getColor(centerType.getColorResId()));
            image.setText(centerType.getText());

            TextView description = (TextView) view.findViewById(R.id.geo_callout_pressure_center_list_item_text);
            description.setText(pressureCenterItem.getDescription(mSettingsManager, context));

            return view;
        }
        
        /**
         * Reports every row as enabled to the ListView.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

    }

}
