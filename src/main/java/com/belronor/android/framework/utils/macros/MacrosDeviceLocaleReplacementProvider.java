package com.belronor.android.framework.utils.macros;

/**
 * Supplies the device's locale to a macro.
 */
public interface MacrosDeviceLocaleReplacementProvider {
    String getDeviceLocale();
}
