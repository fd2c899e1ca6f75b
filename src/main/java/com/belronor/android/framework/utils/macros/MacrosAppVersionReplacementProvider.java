package com.belronor.android.framework.utils.macros;

/**
 * Supplies the application's version to a macro.
 */
public interface MacrosAppVersionReplacementProvider {
    String getAppVersion();
}
