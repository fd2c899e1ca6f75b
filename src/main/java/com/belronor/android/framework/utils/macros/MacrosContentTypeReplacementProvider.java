package com.belronor.android.framework.utils.macros;

/**
 * Supplies the type of the content shown to a macro.
 */
public interface MacrosContentTypeReplacementProvider {
    String getContentType();
}
