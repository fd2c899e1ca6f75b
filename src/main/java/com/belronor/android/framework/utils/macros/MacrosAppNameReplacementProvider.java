package com.belronor.android.framework.utils.macros;

/**
 * Supplies the application's name to a macro.
 */
public interface MacrosAppNameReplacementProvider {
    String getAppName();
}
