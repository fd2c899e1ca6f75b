package com.belronor.android.framework.utils.macros;

/**
 * Supplies the page's own name to a macro.
 */
public interface MacrosRawPageNameReplacementProvider {
    String getRawPageName();
}
