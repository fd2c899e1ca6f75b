package com.belronor.android.framework.utils.macros;

/**
 * Supplies the device's maker and model to a macro.
 */
public interface MacrosDeviceInfoReplacementProvider {
    String getDeviceInfo();
}
