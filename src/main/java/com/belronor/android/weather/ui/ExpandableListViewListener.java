package com.belronor.android.weather.ui;

/**
 * Hears that a group of an expandable list was expanded or collapsed.
 */
public interface ExpandableListViewListener {
    /**
     * Both methods get the group's position in the list.
     */
    void onExpand(int groupPosition);

    void onCollapse(int groupPosition);
}
