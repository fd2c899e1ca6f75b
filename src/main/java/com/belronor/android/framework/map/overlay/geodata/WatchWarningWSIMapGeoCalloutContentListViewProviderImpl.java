/*
 * Builds the callout list for watch and warning polygons. The adapter receives a sorted copy of
 * the items with duplicates removed. Each row is tinted with the polygon's fill color at partial
 * alpha, and its text color is chosen against that tint blended over the callout background.
 * Titles come from string resources, with a fallback built from separate subtype and type strings.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.overlay.geodata.model.WatchWarningPolygon;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ResourceUtils;
import com.belronor.android.framework.utils.UnselectableArrayAdapter;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

class WatchWarningWSIMapGeoCalloutContentListViewProviderImpl extends AbstractWSIMapGeoCalloutContentListViewProviderImpl {

    @Override
    protected int getGeoCalloutContentViewLayout() {
        return R.layout.geo_callout_watchwarning_content_layout;
    }

    @Override
    protected ListAdapter createListAdapter(Context context, final WSIMapSettingsHolder settingsManager,
            final List<GeoOverlayItem> overlayItems) {
        // The description view id is passed as the ArrayAdapter text view, so the base class fills
        // it before getView overwrites it.
        return new WWGeoCalloutListAdapterImpl(context, R.layout.geo_callout_ww_list_item, R.id.geo_callout_ww_desc,
                overlayItems, settingsManager);
    }

    private static class WWGeoCalloutListAdapterImpl extends UnselectableArrayAdapter<GeoOverlayItem> {

        private WSIMapSettingsHolder mSettingsManager;

        private static final String WW_SUBTYPE_PREFIX = "ww_subtype_";
        private static final String WW_TYPE_PREFIX = "ww_type_";
        private static final String WEATHER_ALERT_PREFIX = "wa";
        /**
         * Alpha applied to the fill color, 128 out of 255, so the row is about half transparent.
         */
        private static final int ROW_BACKGROUND_ALPHA = 128;

        private WWGeoCalloutListAdapterImpl(Context context, int resource, int textViewResourceId,
                List<GeoOverlayItem> items, WSIMapSettingsHolder settingsManager) {
            // Items are copied, sorted and de-duplicated before the base adapter stores them, so
            // positions refer to the cleaned list.
            super(context, resource, textViewResourceId, sortRemoveDuplicates(items));
            mSettingsManager = settingsManager;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class handles inflation and view recycling; every field is reset below, so
            // recycled rows carry no stale colors.
            View view = super.getView(position, convertView, parent);

            // Getting background
            GeoOverlayItem item = getItem(position);
            int backgroundColor = ResourceUtils.applyAlpha(
                    item.asPolygonOverlayItem().getStyle(mSettingsManager).fillColor, ROW_BACKGROUND_ALPHA);
            View row = view.findViewById(R.id.gc_ww_row);
            row.setBackgroundColor(backgroundColor);

            // Getting Text color
            Context context = getContext();
            int calloutBackground = context.getResources().getColor(R.color.geo_callout_background);
            // Blends the translucent row color over the callout background to get the color
            // actually seen, then picks the text color for that result.
            int textColor = ResourceUtils.getTextColor(ResourceUtils.blendColors(backgroundColor, calloutBackground));

            // Getting title
            TextView title = (TextView) view.findViewById(R.id.geo_callout_ww_title);
            title.setTextColor(textColor);
            title.setText(getRawTitle(item));

            // Getting description
            TextView desc = (TextView) view.findViewById(R.id.geo_callout_ww_desc);
            desc.setTextColor(textColor);
            desc.setText(item.getDescription(mSettingsManager, context));
            return view;
        }

        /**
         * First tries a combined key: type T and subtype S give "wa_T_S". If that lookup returns
         * null, the title becomes the "ww_subtype_S" string, a space, then the "ww_type_T" string.
         */
        private String getRawTitle(GeoOverlayItem item) {
            Context appContext = getContext();

            WatchWarningPolygon watchWarningPolygon = item.getGeoObject().asWatchWarningPolygon();
            StringBuilder sb = new StringBuilder();
            sb.append(WEATHER_ALERT_PREFIX).append("_").append(watchWarningPolygon.getType()).append("_")
                    .append(watchWarningPolygon.getSubType());
            String title = ResourceUtils.getString(sb.toString(), appContext);
            if (null == title) {
                if (MapConfigInfo.DEBUG) {
                    Log.d(getClass().getSimpleName(), "getRowTitle: no title found for key = " + sb.toString());
                }
                sb.setLength(0);
                sb.append(ResourceUtils.getString(WW_SUBTYPE_PREFIX + watchWarningPolygon.getSubType(), appContext))
                        .append(' ');
                sb.append(ResourceUtils.getString(WW_TYPE_PREFIX + watchWarningPolygon.getType(), appContext));
                title = sb.toString();
            }
            return title;
        }

        /**
         * Sort order is the integer type descending, then subtype ascending, then description
         * ascending. Types 3 and 1, for example, put the type-3 item first.
         */
        private static List<GeoOverlayItem> sortRemoveDuplicates(List<GeoOverlayItem> items) {
            List<GeoOverlayItem> newList = new LinkedList<GeoOverlayItem>(items);
            Collections.sort(newList, new Comparator<GeoOverlayItem>() {
                @Override
                public int compare(GeoOverlayItem item1, GeoOverlayItem item2) {
                    WatchWarningPolygon wwp1 = item1.getGeoObject().asWatchWarningPolygon();
                    WatchWarningPolygon wwp2 = item2.getGeoObject().asWatchWarningPolygon();
                    int cmp = wwp2.getTypeAsInt() - wwp1.getTypeAsInt();
                    if (0 == cmp) {
                        cmp = wwp1.getSubType().compareTo(wwp2.getSubType());
                    }
                    if (0 == cmp) {
                        cmp = wwp1.getDesc().compareTo(wwp2.getDesc());
                    }
                    return cmp;
                }
            });
            // Sorting makes identical items adjacent, so one backward pass removes each item that
            // equals its predecessor. Walking backward keeps indices that have not yet been
            // visited stable. For example, [A, A, B] gives index 2 (B vs A) kept, then index 1 (A
            // vs A) removed, leaving [A, B].
            for (int idx = newList.size() - 1; idx > 0; --idx) {
                WatchWarningPolygon wwp1 = newList.get(idx).getGeoObject().asWatchWarningPolygon();
                WatchWarningPolygon wwp2 = newList.get(idx - 1).getGeoObject().asWatchWarningPolygon();
                if (wwp1.getTypeAsInt() == wwp2.getTypeAsInt() && wwp1.getSubType().equals(wwp2.getSubType())
                        && wwp1.getDesc().equals(wwp2.getDesc())) {
                    newList.remove(idx);
                }
            }
            return newList;
        }

    }

}
