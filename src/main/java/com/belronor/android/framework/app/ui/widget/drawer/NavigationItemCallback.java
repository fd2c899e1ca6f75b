package com.belronor.android.framework.app.ui.widget.drawer;

/**
 * The action of a navigation drawer item.
 */
public interface NavigationItemCallback {
    /**
     * Called from the item click on the UI thread, after the drawer has begun closing.
     */
    void performAction();
}
