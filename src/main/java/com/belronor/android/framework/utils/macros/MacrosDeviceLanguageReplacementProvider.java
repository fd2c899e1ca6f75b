package com.belronor.android.framework.utils.macros;

/**
 * Supplies the device's language to a macro.
 */
public interface MacrosDeviceLanguageReplacementProvider {
    String getDeviceLanguage();
}
