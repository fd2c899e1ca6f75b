package com.belronor.android.framework.map.settings.rasterlayer;

/**
 * Whether the current layer's frames play in a loop or its latest frame stands still.
 */
public enum LayerDataDisplayMode {
    LOOPING, STATIC
}
