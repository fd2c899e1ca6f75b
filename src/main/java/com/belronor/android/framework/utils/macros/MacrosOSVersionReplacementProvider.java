package com.belronor.android.framework.utils.macros;

/**
 * Supplies the operating system's version to a macro.
 */
public interface MacrosOSVersionReplacementProvider {
    String getOSVersion();
}
