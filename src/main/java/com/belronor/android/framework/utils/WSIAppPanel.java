package com.belronor.android.framework.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.ui.PageConfiguration;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;

/**
 * The pages the home screen can open at, each by its destination.
 */
public enum WSIAppPanel {
    /**
     * Stands for every destination that has no panel of its own.
     */
    INVALID(DestinationEndPoint.INVALID),
    HOME(DestinationEndPoint.HOME),
    HOURLY(DestinationEndPoint.HOURLY),
    DAILY(DestinationEndPoint.DAILY),
    MAP(DestinationEndPoint.MAP),
    TRAFFIC(DestinationEndPoint.TRAFFIC),
    WEB_PAGE(DestinationEndPoint.WEB_PAGE),
    UGC(DestinationEndPoint.UGC);

    private final DestinationEndPoint mDestinationEndPoint;

    WSIAppPanel(DestinationEndPoint destinationEndPoint) {
        mDestinationEndPoint = destinationEndPoint;
    }

    public DestinationEndPoint getDestinationEndPoint() {
        return mDestinationEndPoint;
    }

    /**
     * The first panel with the destination wins. A destination no panel has maps to INVALID, never
     * to null.
     */
    public static WSIAppPanel fromDestinationEndPoint(DestinationEndPoint destinationEndPoint) {
        for (WSIAppPanel panel : values()) {
            if (panel.mDestinationEndPoint == destinationEndPoint) {
                return panel;
            }
        }
        return INVALID;
    }

    /**
     * A small view that stands for this panel in a list of pages: its name.
     */
    public View getPanel(Context context) {
        TextView panel = new TextView(context);
        // Shows the constant's name, such as HOURLY, not a translated text.
        panel.setText(name());
        return panel;
    }

    /**
     * The short name of the configured page that shows this panel, or null when none does.
     */
    public String getPanelName(PagesConfigurationHolder pagesConfiguration) {
        // When several configured pages show this destination, the first one wins.
        for (PageConfiguration page : pagesConfiguration.getPagesConfiguration()) {
            if (page.getPageEndPoint() == mDestinationEndPoint) {
                return page.getShortPageName();
            }
        }
        return null;
    }
}
