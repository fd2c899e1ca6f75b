package com.belronor.android.framework.utils.macros;

/**
 * Supplies the map layers shown to a macro.
 */
public interface MacrosMapLayersPromptReplacementProvider {
    String getLayers();
}
