package com.belronor.android.framework.app.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.belronor.android.framework.utils.DestinationEndPoint;

/**
 * The view that holds the app's bars, menu and screens; it says in which of its containers each
 * destination's screen goes.
 */
public abstract class ApplicationRootView extends FrameLayout {

    /**
     * Built from a Context only; each subclass inflates its own layout.
     */
    protected ApplicationRootView(Context context) {
        super(context);
    }

    /**
     * The id of the container for the screen of a destination.
     */
    public abstract int getViewForExternalScreen(DestinationEndPoint destinationEndPoint);

    /**
     * The logo shown in the control bar for a destination.
     */
    public abstract int getLogoResourceId(DestinationEndPoint destinationEndPoint);

    /**
     * Called after the navigator has shown the screen of a destination.
     */
    public abstract void onDestinationShown(DestinationEndPoint destinationEndPoint);

    /**
     * Control bar holder 1 (menu and logo) or 2 (navigation bar).
     */
    public abstract View getControlBarHolder(int index);

    /**
     * Lets the screens within the bars reach up under control bar holder 1, or keeps them below it.
     */
    public abstract void setContentHolderOverlappedByControlBarHolder(int index, boolean overlapped);

    /**
     * Everything shown but the ad strip.
     */
    public abstract View getRootViewContentWithoutAdvertising();

    /**
     * The view behind all screens; the phone view shows the theme's background picture in it.
     */
    public abstract View getBackgroundView();
}
