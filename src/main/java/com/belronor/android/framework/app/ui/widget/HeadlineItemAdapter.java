package com.belronor.android.framework.app.ui.widget;

import android.view.View;

import com.belronor.android.framework.app.headlines.HeadlineItem;

/**
 * HeadlineAdapter uses getDefaultView for the first page only and falls back to getView when it
 * returns null.
 */
public interface HeadlineItemAdapter {

    View getView(HeadlineItem headlineItem);

    View getDefaultView(HeadlineItem headlineItem);
}
