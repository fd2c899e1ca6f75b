package com.belronor.android.framework.map;

import android.util.SparseArray;

import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.WSIMapSettingsMode;

/**
 * Resolves settings for one map mode, falling back to mode 1 for settings the mode lacks.
 */
class WSIMapSettingsHolderImpl implements WSIMapSettingsHolder {

    private final SparseArray<WSIMapSettingsMode> mSettingsModeHolder;
    private final int mSettingsMode;

    /**
     * Creates instance.
     * @param mode the map mode used to get settings.
     * @param modeHolder contains all map mode settings.
     */
    WSIMapSettingsHolderImpl(int mode,
                             SparseArray<WSIMapSettingsMode> modeHolder) {
        mSettingsModeHolder = modeHolder;

        mSettingsMode = mode;
    }

    @Override
    public <T extends WSIMapSettings> T getSettings(Class<T> settingsClass) {
        int mode = mSettingsMode;
        // If there is no required settings available for mode, fallback to default.
        if (!((AbstractWSIMapSettingsModeImpl)(mSettingsModeHolder.get(mode))).isSettingsExist(settingsClass)) {
            // Mode 1 is the fallback; if it lacks the class too, null is returned.
            mode = WSIMapSettingsMode.MODE_MAP;
        }
        return ((AbstractWSIMapSettingsModeImpl)(mSettingsModeHolder.get(mode))).getSettings(settingsClass);
    }
}
