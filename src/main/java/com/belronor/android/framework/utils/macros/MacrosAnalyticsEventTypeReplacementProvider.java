package com.belronor.android.framework.utils.macros;

/**
 * Supplies the type of the analytics event being tracked to a macro.
 */
public interface MacrosAnalyticsEventTypeReplacementProvider {
    /**
     * The only value among the macro providers that is not a string.
     */
    int getAnalyticsEventType();
}
