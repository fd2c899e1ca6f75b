package com.belronor.android.framework.utils;

import android.view.View;

/**
 * View lookup without casts; scrolling to a view once it is laid out.
 */
public class Ui {

    /**
     * The target type is not checked here. A wrong type fails with ClassCastException where the
     * result is assigned.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T viewById(View parent, int id) {
        return (T) parent.findViewById(id);
    }

    /**
     * Once the content of a scroll view is laid out, scrolls it so that the child starts at its top
     * left corner.
     */
    public static void scrollToWhenLaidOut(View content, final View child) {
        content.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The listener is removed first so the scroll happens on the first layout only.
                // The content's parent must be the scroll view.
                v.removeOnLayoutChangeListener(this);
                ((View) v.getParent()).scrollTo(child.getLeft(), child.getTop());
            }
        });
    }
}
