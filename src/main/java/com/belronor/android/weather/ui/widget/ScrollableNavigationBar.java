/*
 * Horizontal, scrollable row of page names built from a list of page configurations. setPages
 * replaces every item with one text view per page. A tap on an item selects it through
 * setSelection and then reports its position to the listener. Callers can also call setSelection
 * themselves to mark a page without a report. Selection is each item's selected state, which the
 * text colour state list can show.
 */
package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.weather.R;

import java.util.List;

/**
 * A row of page names that scrolls sideways; tapping one selects it and tells the listener.
 */
public class ScrollableNavigationBar extends HorizontalScrollView {

    /**
     * Told the position of the page the user selected.
     */
    public interface OnSelectionChangedListener {
        void onSelectionChanged(int newPosition);
    }

    /**
     * HorizontalScrollView holds only one direct child, so all items live in this layout.
     */
    private final LinearLayout mItems;
    private OnSelectionChangedListener mListener;

    public ScrollableNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItems = new LinearLayout(context);
        addView(mItems);
    }

    public void setPages(List<PageConfiguration> pages) {
        // Old items are removed first, so calling again replaces the whole row and clears any
        // selection.
        mItems.removeAllViews();
        int padding = getResources().getDimensionPixelSize(R.dimen.navigation_bar_item_padding);
        for (int i = 0; i < pages.size(); i++) {
            // Copied into a final local so each item's listener reports its own index.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(pages.get(i).getShortPageName());
            item.setGravity(Gravity.CENTER);
            item.setPadding(padding, 0, padding, 0);
            // A colour state list, so the text colour can change with the selected state that
            // setSelection sets.
            item.setTextColor(getResources().getColorStateList(R.color.navigation_bar_text));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selection is updated before the listener runs, so the listener sees the bar
                    // already marked; a null listener is allowed.
                    setSelection(position);
                    if (mListener != null) {
                        mListener.onSelectionChanged(position);
                    }
                }
            });
            mItems.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Marks a page as the selected one without telling the listener.
     */
    public void setSelection(int position) {
        for (int i = 0; i < mItems.getChildCount(); i++) {
            // A position outside the items, such as -1, leaves every item unselected.
            mItems.getChildAt(i).setSelected(i == position);
        }
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mListener = listener;
    }
}
