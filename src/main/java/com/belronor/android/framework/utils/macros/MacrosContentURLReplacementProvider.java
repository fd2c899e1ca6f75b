package com.belronor.android.framework.utils.macros;

/**
 * Supplies the URL of the content shown to a macro.
 */
public interface MacrosContentURLReplacementProvider {
    String getContentURL();
}
