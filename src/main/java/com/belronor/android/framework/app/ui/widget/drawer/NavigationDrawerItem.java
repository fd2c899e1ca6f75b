/*
 * Holds one drawer entry: its name, destination and optional callback, which are fixed at
 * construction, plus an icon resource id and an indicator label that can be set later. The adapter
 * reads name, icon and label through package-private getters to build each row. performAction
 * forwards a selection to the callback.
 */
package com.belronor.android.framework.app.ui.widget.drawer;

import com.belronor.android.framework.utils.DestinationEndPoint;

public class NavigationDrawerItem {

    /**
     * -1 means no icon. The adapter clears the row's image when it sees this value.
     */
    private int mIconId = -1;
    private final String mName;
    private String mIndicatorLabel;
    private final NavigationItemCallback mItemCallBack;
    private final DestinationEndPoint mDestinationEndPoing;

    public NavigationDrawerItem(String itemName,
                                NavigationItemCallback itemCallback,
                                DestinationEndPoint destinationEndPoint) {
        mName = itemName;
        mItemCallBack = itemCallback;
        mDestinationEndPoing = destinationEndPoint;
    }

    public void setDrawerItemIconId(int iconId) {
        mIconId = iconId;
    }

    public void setIndicatorLabel(String indicatorLabel) {
        mIndicatorLabel = indicatorLabel;
    }

    /**
     * Returns true only when a callback was given and has run, so a caller can tell a null
     * callback apart from a handled selection.
     */
    public boolean performAction() {
        boolean result = false;
        if (mItemCallBack != null) {
            mItemCallBack.performAction();
            result = true;
        }
        return result;
    }

    public DestinationEndPoint getDestinationEndPoint() {
        return mDestinationEndPoing;
    }

    String getName() {
        return mName;
    }

    int getIconId() {
        return mIconId;
    }

    String getIndicatorLabel() { return mIndicatorLabel; }
}
