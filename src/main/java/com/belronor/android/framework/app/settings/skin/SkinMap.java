package com.belronor.android.framework.app.settings.skin;

/**
 * The colours of the map screen; a part that the config leaves out is null.
 */
public class SkinMap {
    /**
     * Public and mutable; readers must check for null.
     */
    public SkinColors footer;
}
