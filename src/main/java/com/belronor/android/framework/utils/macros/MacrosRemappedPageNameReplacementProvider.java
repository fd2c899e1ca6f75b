package com.belronor.android.framework.utils.macros;

/**
 * Supplies the page's name as mapped for reporting to a macro.
 */
public interface MacrosRemappedPageNameReplacementProvider {
    String getRemappedPageName();
}
