package com.belronor.android.framework.utils.macros;

/**
 * Supplies the application's package to a macro.
 */
public interface MacrosAppPackageReplacementProvider {
    String getAppPackage();
}
