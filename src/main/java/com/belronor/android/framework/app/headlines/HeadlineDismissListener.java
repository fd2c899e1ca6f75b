package com.belronor.android.framework.app.headlines;

/**
 * Hears that the user dismissed a headline.
 */
public interface HeadlineDismissListener {
    /**
     * Receives the dismissed headline; headlines are equal by id alone.
     */
    void onDismiss(HeadlineItem headlineItem);
}
