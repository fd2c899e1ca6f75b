package com.belronor.android.framework.map;

import android.content.Context;
import android.content.SharedPreferences;

import com.belronor.android.framework.map.settings.WSIMapSettings;
import com.belronor.android.framework.map.settings.WSIMapSettingsMode;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for one map settings mode: holds the mode's shared preferences, its list of required
 * settings classes and the settings instances keyed by their class.
 */
abstract class AbstractWSIMapSettingsModeImpl implements WSIMapSettingsMode{

    protected final Context mContext;
    private final SharedPreferences mPrefs;

    // All Mode settings data.
    private final Map<Class<? extends WSIMapSettings>, WSIMapSettings> mSettingsHolder =
            new HashMap<Class<? extends WSIMapSettings>, WSIMapSettings>();
    private final List<Class<? extends WSIMapSettings>> mRequiredSettings;

    /**
     * Instance creation.
     * @param context Context instance.
     */
    AbstractWSIMapSettingsModeImpl(Context context) {
        mContext = context;

        // Runs during construction, before subclass fields are set, so the subclass overrides must
        // not depend on their own instance state.
        mPrefs = getSharedPreferenceFileName(0);

        mRequiredSettings = initRequiredSettings();
    }

    /**
     * Data type passed when loading geo and raster overlays; subclasses may override it to load
     * other data.
     */
    protected int getMapDataType(){
        return 1;
    }

    /**
     * Returns Shared Preferences for the mode.
     * @return Shared Preferences for the mode.
     */
    SharedPreferences getSharedPreferences() {
        return mPrefs;
    }

    /**
     * Returns required settings class types for the mode.
     * @return Required settings class types.
     */
    List<Class<? extends WSIMapSettings>> getRequiredSettingsClasses() {
        return mRequiredSettings;
    }

    /**
     * Adds settings for Map settings holder.
     * @param classKey settings class type.
     * @param settings settings instance.
     */
    void addSettings(Class<? extends WSIMapSettings> classKey, WSIMapSettings settings) {
        // Adding a second instance for the same class replaces the first.
        mSettingsHolder.put(classKey, settings);
    }

    /**
     * Returns settings for selected class type.
     * @param settingsClass settings class type.
     */
    <T extends WSIMapSettings> T getSettings(Class<T> settingsClass) {
        // Unchecked cast; it holds as long as addSettings pairs each class key with an instance of
        // that class. Returns null for a class never added.
        return (T) mSettingsHolder.get(settingsClass);

    }

    /**
     * A live view of the holder's values, not a copy.
     */
    Collection<WSIMapSettings> getSettings() {
        return mSettingsHolder.values();
    }

    /**
     * Checks if settings for particular class type exist.
     * @param settingsClass settings class type.
     * @return true if settings for particular class type exist,
     *         otherwise are false.
     */
    <T extends WSIMapSettings> boolean isSettingsExist(Class<T> settingsClass) {
        return mSettingsHolder.containsKey(settingsClass);
    }

    /**
     * Loads Geo Data Overlay settings.
     * @param settings Geo Data Overlay settings/
     */
    void initGeoDataOverlaySettings(WSIMapGeoDataOverlaySettingsImpl settings) {
        settings.initGeoOverlays(getMapDataType());
    }

    /**
     * Loads Raster Layer Overlay settings.
     * @param settings Raster Layer Overlay settings.
     */
    void initRasterLayerOverlaySettings(WSIMapRasterLayerOverlaySettingsImpl settings) {
        settings.initRasterLayers(getMapDataType());
    }

    /**
     * Loads Skin settings.
     * @param settings Skin settings.
     */
    void initSkinSettings(WSIMapSkinSettingsImpl settings) {
        // Skin settings always load with 1, regardless of getMapDataType.
        settings.initSkinSettings(getModeId(), 1);
    }

    /**
     * Returns Shared Preferences for the mode.
     * Each mode support Shared Preferences instance to store
     * Map settings data related to the mode.
     * @param currentVersion version of the shared preferences file.
     * @return Shared Preferences for the mode.
     */
    protected abstract SharedPreferences getSharedPreferenceFileName(int currentVersion);

    /**
     * Init Required Settings data by initializing list of required Settings classes.
     * @return List of required Settings classes.
     */
    protected abstract List<Class<? extends WSIMapSettings>> initRequiredSettings();
}
