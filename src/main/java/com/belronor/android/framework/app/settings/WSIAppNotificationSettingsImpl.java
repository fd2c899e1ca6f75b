/*
 * Holds the notification switches and push-alert choices, with defaults taken from the config and
 * user choices kept in the preferences. The parser copies the attributes of the Notifications
 * element as the defaults for the switches. Its PushAlerts child fills the supported and
 * default-enabled type sets and the radius. Each getter reads the stored preference and falls back
 * to the parsed default, so the config must be parsed before any getter runs. Setters only write
 * preferences; listeners hear of push-alert changes only when notifyPushAlertsChanged is called.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.notification.PushNotificationType;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.xml.sax.Attributes;

/**
 * Reads {@code <Notifications statusBarAlerts="" sounds="" lights="" vibration=""
 * statusBarTemperature="" lockScreen=""><PushAlerts supported="TYPE,..." enabled="TYPE,..."
 * radiusMeters=""/></Notifications>} as the defaults of the user's choices, which are kept in the
 * preferences.
 */
class WSIAppNotificationSettingsImpl extends AbstractWSIAppSettingsImpl
        implements WSIAppNotificationSettings, WSIAppPushAlertsSettings {
    private static final String PREF_STATUS_BAR_ALERTS = "notifications_status_bar_alerts";
    private static final String PREF_SOUNDS = "notifications_sounds";
    private static final String PREF_LIGHTS = "notifications_lights";
    private static final String PREF_VIBRATION = "notifications_vibration";
    private static final String PREF_STATUS_BAR_TEMPERATURE = "notifications_status_bar_temperature";
    private static final String PREF_LOCK_SCREEN = "notifications_lock_screen";
    /**
     * A push-alert key is this prefix plus the enum constant's name, so a type named X is stored
     * under "push_alerts_X".
     */
    private static final String PREF_PUSH_ALERT_PREFIX = "push_alerts_";

    /**
     * Filled only by the parser and never cleared, so parsing a second config adds to the types
     * already present.
     */
    private final EnumSet<PushNotificationType> mSupportedTypes = EnumSet.noneOf(PushNotificationType.class);
    private final EnumSet<PushNotificationType> mDefaultEnabledTypes = EnumSet.noneOf(PushNotificationType.class);
    /**
     * Copy-on-write lets a listener add or remove listeners while notifyPushAlertsChanged
     * iterates, because iteration runs over a snapshot of the list.
     */
    private final List<OnPushAlertsChangedListener> mListeners = new CopyOnWriteArrayList<OnPushAlertsChangedListener>();
    private Attributes mDefaultAttributes;
    /**
     * Stays 0 until a PushAlerts element has been parsed.
     */
    private int mRadiusMeters;

    WSIAppNotificationSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<Boolean>() {
            @Override
            protected String getTargetElementName() {
                return "Notifications";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // SAX may reuse the Attributes object once the callback returns, so the attributes
                // are copied to stay readable after parsing.
                mDefaultAttributes = new org.xml.sax.helpers.AttributesImpl(attributes);
            }

            @Override
            protected void initSettingsElement(Element element) {
                element.getChild("PushAlerts").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // A missing or non-numeric radiusMeters makes parseInt throw
                        // NumberFormatException.
                        mRadiusMeters = Integer.parseInt(attributes.getValue("", "radiusMeters"));
                        addTypes(mSupportedTypes, attributes.getValue("", "supported"));
                        addTypes(mDefaultEnabledTypes, attributes.getValue("", "enabled"));
                    }
                });
            }
        };
    }

    /**
     * Splits on commas and trims each name, so "A, B" adds A and B. A name that is not an enum
     * constant makes valueOf throw. An empty attribute yields one empty name, which valueOf also
     * rejects. A repeated name changes nothing in the set.
     */
    private static void addTypes(EnumSet<PushNotificationType> types, String names) {
        for (String name : names.split(",")) {
            types.add(PushNotificationType.valueOf(name.trim()));
        }
    }

    private boolean get(String key, String attribute) {
        // A stored value always wins. Without one, the default is true only if the config
        // attribute reads "true" in any case; a missing or other value gives false.
        return mPrefs.getBoolean(key, Boolean.parseBoolean(mDefaultAttributes.getValue("", attribute)));
    }

    private void set(String key, boolean value) {
        // apply() updates the in-memory preferences at once and writes them to disk later, so the
        // next get already sees the new value.
        mPrefs.edit().putBoolean(key, value).apply();
    }

    @Override
    public WSIAppPushAlertsSettings getPushAlerstSettings() {
        // The same object serves both interfaces, so push-alert settings share its preferences and
        // parsed state.
        return this;
    }

    @Override
    public boolean useStatusBarAlertNotifications() {
        return get(PREF_STATUS_BAR_ALERTS, "statusBarAlerts");
    }

    @Override
    public void setUseStatusBarAlertNotification(boolean use) {
        set(PREF_STATUS_BAR_ALERTS, use);
    }

    @Override
    public boolean useNotificationSounds() {
        return get(PREF_SOUNDS, "sounds");
    }

    @Override
    public void setUseNotificationSound(boolean use) {
        set(PREF_SOUNDS, use);
    }

    @Override
    public boolean useNotificationLedLights() {
        return get(PREF_LIGHTS, "lights");
    }

    @Override
    public void setUseNotificationLedLights(boolean use) {
        set(PREF_LIGHTS, use);
    }

    @Override
    public boolean useNotificationVibro() {
        return get(PREF_VIBRATION, "vibration");
    }

    @Override
    public void setUseNotificationVibro(boolean use) {
        set(PREF_VIBRATION, use);
    }

    @Override
    public boolean useStatusBarNotification() {
        // This switch is stored and defaulted under the statusBarTemperature names.
        return get(PREF_STATUS_BAR_TEMPERATURE, "statusBarTemperature");
    }

    @Override
    public void setUseStatusBarNotification(boolean use) {
        set(PREF_STATUS_BAR_TEMPERATURE, use);
    }

    @Override
    public boolean useLockScreenNotification() {
        return get(PREF_LOCK_SCREEN, "lockScreen");
    }

    @Override
    public void setUseLockScreenNotification(boolean use) {
        set(PREF_LOCK_SCREEN, use);
    }

    @Override
    public boolean isPushAlertsTypeSupported(PushNotificationType type) {
        return mSupportedTypes.contains(type);
    }

    /**
     * An unsupported type is never enabled.
     */
    @Override
    public boolean isPushAlertsTypeEnabled(PushNotificationType type) {
        // The stored choice overrides the config. A supported type in the enabled list with
        // nothing stored gives true; after setPushAlertsTypeEnable(type, false) it gives false.
        return isPushAlertsTypeSupported(type)
                && mPrefs.getBoolean(PREF_PUSH_ALERT_PREFIX + type.name(), mDefaultEnabledTypes.contains(type));
    }

    @Override
    public void setPushAlertsTypeEnable(PushNotificationType type, boolean enabled) {
        set(PREF_PUSH_ALERT_PREFIX + type.name(), enabled);
    }

    @Override
    public void notifyPushAlertsChanged() {
        // Listeners run on the caller's thread, in the order they were added.
        for (OnPushAlertsChangedListener listener : mListeners) {
            listener.onPushAlertsChanged();
        }
    }

    @Override
    public void addOnPushAlertsChangedListener(OnPushAlertsChangedListener listener) {
        // The same listener added twice is called twice. Removal takes out one occurrence per
        // call.
        mListeners.add(listener);
    }

    @Override
    public void removeOnPushAlertsChangedListener(OnPushAlertsChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public int getRadiusMeters() {
        return mRadiusMeters;
    }
}
