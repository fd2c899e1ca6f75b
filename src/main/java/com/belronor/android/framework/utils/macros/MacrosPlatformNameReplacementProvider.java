package com.belronor.android.framework.utils.macros;

/**
 * Supplies the platform's name to a macro.
 */
public interface MacrosPlatformNameReplacementProvider {
    String getPlatformName();
}
