package com.belronor.android.framework.map.settings;

/**
 * A settings object kept by a settings mode and looked up by its type.
 */
public interface WSIMapSettings {
}
