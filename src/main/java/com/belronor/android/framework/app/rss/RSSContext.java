package com.belronor.android.framework.app.rss;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * What an item needs to open itself: the app, the screens' components and the feed's ad URL.
 */
public interface RSSContext {
    /**
     * Passed to performInteraction, so an item needs no reference of its own to these.
     */
    WSIApp getWSIApp();

    WSIAppComponentsProvider getComponentsProvider();

    /** The video ad URL of the item's feed, or null. */
    String getAdUrl();
}
