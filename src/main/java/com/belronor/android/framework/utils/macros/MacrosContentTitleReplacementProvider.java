package com.belronor.android.framework.utils.macros;

/**
 * Supplies the title of the content shown to a macro.
 */
public interface MacrosContentTitleReplacementProvider {
    String getContentTitle();
}
