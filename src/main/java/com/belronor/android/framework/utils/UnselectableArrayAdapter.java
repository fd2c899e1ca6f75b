/*
 * Builds rows exactly as ArrayAdapter does but answers every enabled check with false, so the list
 * treats each row as inert while still drawing it.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * An array adapter whose rows can't be selected or clicked.
 */
public class UnselectableArrayAdapter<T> extends ArrayAdapter<T> {

    public UnselectableArrayAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Agrees with isEnabled, which disables each position, including positions out of range.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
