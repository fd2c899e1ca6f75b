/*
 * Supplies the list-style callout content for traffic incidents: the base provider inflates the
 * layout named here and shows the adapter built here. The superclass adapter produces each row
 * view for an item. fillRow then sets the item's marker bitmap, or clears the icon, and puts the
 * item's description in the text view. The separator below a row is hidden only on the last row.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.List;

class TrafficIncidentWSIMapGeoCalloutContentListViewProviderImpl
        extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_traffic_incident_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsManager,
            List<GeoOverlayItem> items) {
        return new TrafficIncidentListAdapterImpl(context,
                R.layout.geo_callout_list_item,
                R.id.geo_callout_text,
                items,
                settingsManager);
    }

    /**
     * Row adapter that adds an icon, description text and separator handling to the base array
     * adapter's row view. The settings holder is passed to each item's getDescription, so the row
     * text follows the current map settings.
     */
    private static class TrafficIncidentListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {
        private WSIMapSettingsHolder mSettingsManager;

        private TrafficIncidentListAdapterImpl(Context context, int resource, int textViewResourceId,
                List<GeoOverlayItem> items, WSIMapSettingsHolder settingsManager) {
            super(context, resource, textViewResourceId, items);
            this.mSettingsManager = settingsManager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass supplies the row view. fillRow then fills it, replacing whatever the
            // superclass put in the text view with the item's description.
            View view = super.getView(position, convertView, parent);
            fillRow(view, getItem(position));
            // Rows can be recycled, so visibility is set on both branches. For example, with 3
            // items only position 2 hides its separator, and a row view later reused at position 0
            // gets the separator back.
            if(position == getCount() - 1) {
                view.findViewById(R.id.geo_callout_list_separator).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.geo_callout_list_separator).setVisibility(View.VISIBLE);
            }
            return view;
        }

        private void fillRow(View view, GeoOverlayItem item) {
            ImageView icon = (ImageView) view
                    .findViewById(R.id.geo_callout_icon);
            Context context = getContext();
            // Only marker items get an icon; for other items the icon view is cleared, so a
            // recycled row does not show the previous row's bitmap.
            if (item.isMarkerGeoOverlayItem()) {
                // The cast requires that a marker's drawable be a BitmapDrawable; any other
                // drawable type throws ClassCastException here.
                BitmapDrawable iconDrawable = (BitmapDrawable) item.asMarkerGeoOverlayItem()
                        .getDrawable(context.getResources());
                Bitmap geoIcon = iconDrawable.getBitmap();
                icon.setImageBitmap(geoIcon);
            } else {
                icon.setImageDrawable(null);
            }

            TextView text = (TextView) view
                    .findViewById(R.id.geo_callout_text);
            text.setText(item.getDescription(mSettingsManager, context));
        }
    }
}
