/*
 * Supplies the rows of a navigation drawer list from a list of NavigationDrawerItem, picking one
 * of three layouts per row. getItemViewType sorts each item: a HOME destination gets the
 * headline-badge layout, an INVALID destination with an empty name becomes a divider, and any
 * other item is a simple row. getView inflates a layout only when no recycled view is passed in,
 * caches its child views in a ViewHolder stored as the view's tag, and then fills in title, icon
 * and indicator text. Divider rows get the skin's separator colour once, when inflated, and no
 * content afterwards.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;

import java.util.List;

public class NavigationDrawerAdapter extends BaseAdapter {

    /**
     * ListView uses these values as indexes into its recycler, so they must stay between 0 and
     * getViewTypeCount() minus 1.
     */
    private static final int DRAWER_ITEM_WITH_HEADLINE_BADGE = 0;
    private static final int DRAWER_ITEM_TYPE_SIMPLE = 1;
    private static final int DRAWER_ITEM_TYPE_DIVIDER = 2;
    private List<NavigationDrawerItem> mValues;
    private LayoutInflater mInflater;
    private WeatherAppSkinSettings mSkinSettings;

    public NavigationDrawerAdapter(Context context, final List<NavigationDrawerItem> values, WeatherAppSkinSettings settings) {
        mValues = values;
        mInflater = LayoutInflater.from(context);
        mSkinSettings = settings;
    }

    @Override
    public int getCount() {
        return mValues.size();
    }

    @Override
    public NavigationDrawerItem getItem(int position) {
        return mValues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() { return 3; }

    @Override
    public int getItemViewType(int position) {
        // HOME is checked first, so a HOME item is always a badge row. An INVALID item with an
        // empty name returns 2 (divider), while an INVALID item with a non-empty name falls
        // through to 1 (simple).
        return  (DestinationEndPoint.HOME == getItem(position).getDestinationEndPoint()) ?
                DRAWER_ITEM_WITH_HEADLINE_BADGE :
                (DestinationEndPoint.INVALID == getItem(position).getDestinationEndPoint()
                        && "".equals(getItem(position).getName())) ?
                        DRAWER_ITEM_TYPE_DIVIDER :
                        DRAWER_ITEM_TYPE_SIMPLE ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This fresh holder is used only when inflating; a recycled view replaces it with the
        // holder saved in its tag.
        ViewHolder viewHolder = new ViewHolder();
        // ListView hands back a recycled view only for the same view type, so the cached holder
        // always matches the layout it came from.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case DRAWER_ITEM_WITH_HEADLINE_BADGE:
                    convertView = mInflater.inflate(R.layout.drawer_list_item_with_headline_badge, null);
                    break;
                case DRAWER_ITEM_TYPE_SIMPLE:
                    convertView = mInflater.inflate(R.layout.drawer_list_item, null);
                    break;
                case DRAWER_ITEM_TYPE_DIVIDER:
                    convertView = mInflater.inflate(R.layout.drawer_list_separator, parent, false);
                    convertView.findViewById(R.id.drawer_separator_in_list)
                            .setBackgroundColor(mSkinSettings.getNavMenuSkin().separatorColor);
                    break;
            }

            // Any of these ids missing from the inflated layout leaves its holder field null. The
            // fill step below reads only the fields the badge and simple layouts use.
            viewHolder.mTitle = (TextView)convertView.findViewById(R.id.drawer_item_title);
            viewHolder.mIcon = (ImageView)convertView.findViewById(R.id.drawer_item_icon);
            viewHolder.mIndicatorLabel = (TextView)convertView.findViewById(R.id.drawer_item_indicator_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Dividers have no case here, so they show only the colour set at inflation.
        switch (getItemViewType(position)) {
            case DRAWER_ITEM_WITH_HEADLINE_BADGE:
                // Badge rows set only the title and never touch the icon or indicator fields.
                populateBaseItem(viewHolder, mValues.get(position));
                break;
            case DRAWER_ITEM_TYPE_SIMPLE:
                populateStandardItem(viewHolder, mValues.get(position));
                break;
        }

        return convertView;
    }

    private void populateStandardItem(ViewHolder view, NavigationDrawerItem item) {
        populateBaseItem(view, item);

        // -1 is the item's default for "no icon". Clearing the drawable keeps a recycled row from
        // still showing an earlier item's icon.
        if (item.getIconId() == -1) {
            view.mIcon.setImageDrawable(null);
        } else {
            view.mIcon.setImageResource(item.getIconId());
        }

        view.mIndicatorLabel.setText(item.getIndicatorLabel());
    }

    private void populateBaseItem(ViewHolder view, NavigationDrawerItem item) {
        view.mTitle.setText(item.getName());
    }

    private static class ViewHolder {
        private TextView mTitle;
        private ImageView mIcon;
        private TextView mIndicatorLabel;
    }
}
