package com.belronor.android.framework.app.settings.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * The configured pages, in the order the app shows them.
 */
public class PagesConfigurationHolder {
    private final List<PageConfiguration> mPages = new ArrayList<PageConfiguration>();

    public List<PageConfiguration> getPagesConfiguration() {
        // The list itself, not a copy: adding to it changes the holder's pages.
        return mPages;
    }
}
