/*
 * Shows and edits several app settings on one screen: push alert toggles, status bar and lock
 * screen options, notification sound, light and vibration, measurement units, start panel, alert
 * location and station reset. initializeContent fills each section from the settings manager and
 * wires its listeners. Unit, start panel and alert location rows open other screens, while the
 * notification checkboxes and switches write straight to WSIAppNotificationSettings. The four push
 * alert toggles are instead kept in fields and written back, with one change notification, in
 * onDestroyView. Location callbacks registered between onStart and onStop post a message whose
 * handler refreshes the alert location text and whether the lightning toggle is available.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.framework.app.notification.PushNotificationType.ADHOC;
import static com.belronor.android.framework.app.notification.PushNotificationType.GCM_SPATIAL;
import static com.belronor.android.framework.app.notification.PushNotificationType.LIGHTNING;
import static com.belronor.android.framework.app.notification.PushNotificationType.PRECIPITATION;
import static com.belronor.android.framework.app.notification.PushNotificationType.WATCH_WARNINGS;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.belronor.android.framework.app.WSIAppInitializationGuardian;
import com.belronor.android.framework.app.settings.WSIAppWeatherSettings;
import com.belronor.android.framework.app.settings.location.GPSLocationStateListener;
import com.belronor.android.framework.app.settings.location.HomeLocationChangeListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.settings.notification.WSIAppNotificationSettings;
import com.belronor.android.framework.app.settings.notification.WSIAppPushAlertsSettings;
import com.belronor.android.framework.app.settings.ui.PagesConfigurationHolder;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.weather.LightningStrike;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.StringsHelper;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.SplashScreen;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.widget.checkbox.CheckBox;
import com.belronor.android.weather.ui.widget.switchbutton.SwitchButton;

import java.util.Locale;

public class OtherSettingsFragment extends WSIAppFragment
        implements View.OnClickListener, GPSLocationStateListener, HomeLocationChangeListener
{
    /**
     * What onHomeLocationChanged and onGPSLocationObtained post to mUiThreadHandler; handleMessage
     * handles it and passes every other what value to the superclass.
     */
    private static final int MSG_HOME_LOCATION_UPDATED = 4097;
    /**
     * Bundle keys for the lightning-unavailable dialog's current title and message, so that text
     * survives an instance state save.
     */
    private static final String KEY_INPUT_ERROR_DIALOG_TITLE = "key_input_error_dialog_title";
    private static final String KEY_INPUT_ERROR_DIALOG_MESSAGE = "key_input_error_dialog_message";

    /**
     * Ids under which the two dialog builders are registered with the navigator for this screen's
     * DestinationEndPoint; showDialog and getBuilder look them up by the same id.
     */
    private static final int DIALOG_ID_STATION_RESET_CONFIRMATION = 10027;
    private static final int DIALOG_ID_LIGHTNING_ALERTS_NOT_AVAILABLE = 10043;

    /**
     * Stays null until initNotificationSettings runs; onDestroyView relies on that to skip
     * committing alert toggles when the content was never initialized.
     */
    private WSIAppNotificationSettings mSettings = null;
    /**
     * Pending push alert choices. They are loaded from stored settings in initNotificationSettings
     * and changed only by the switch listeners. onDestroyView compares them with the stored
     * values, so no push alert setting is saved while the screen is open.
     */
    private boolean mWatchWarningEnabled = false;
    private boolean mLightningEnabled = false;
    private boolean mPrecipEnabled = false;
    private boolean mAdHocEnabled = false;
    /**
     * Text last shown in the lightning-unavailable dialog. It is saved and restored with instance
     * state and read when createLightningAlertsNotAvailableDialogBuilder builds that dialog.
     */
    private String mErrorDialogTitle;
    private String mErrorDialogMessage;

    /**
     * Assigned at the start of initializeContent and used by the location listener registration,
     * the alert location text and the lightning region check.
     */
    private WSIAppLocationsSettings mLocationsSettings;

    /**
     * Positive button of the station reset confirmation: reopens SplashScreen with the reset
     * station action. FLAG_ACTIVITY_SINGLE_TOP lets a SplashScreen already at the top of the task
     * receive the intent instead of a new instance being launched.
     */
    private final View.OnClickListener mStationResetConfirmationDialogPositiveBtnClickListener =
                                                                                    new View.OnClickListener() {
         @Override
         public void onClick(View v) {
             final Intent intent = new Intent(mWsiApp, SplashScreen.class);
             intent.setAction(SplashScreen.ACTION_RESET_STATION);
             intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
             startActivity(intent);
         }
        };

    @Override
    public void onStart()
    {
        super.onStart();

        // Paired with the unregistration in onStop, so the fragment receives GPS and home location
        // callbacks only while started.
        mLocationsSettings.registerGPSLocationStateListener(this, true);
        mLocationsSettings.registerHomeLocationChangeListener(this);
    }

    @Override
    public void onStop()
    {
        mLocationsSettings.unregisterGPSLocationStateListener(this);
        mLocationsSettings.unregisterHomeLocationChangeListener(this);

        super.onStop();
    }

    @Override
    public void onDestroyView()
    {
        // Commits each pending toggle only when it differs from the stored value, so switching a
        // toggle on and back off writes nothing. Watch warnings are compared alone but written to
        // both WATCH_WARNINGS and GCM_SPATIAL, keeping the two types in step under one switch.
        if (null != mSettings)
        {
            boolean notify = false;
            WSIAppPushAlertsSettings pushAlertSettings = mSettings.getPushAlerstSettings();
            if (mWatchWarningEnabled != pushAlertSettings.isPushAlertsTypeEnabled(WATCH_WARNINGS))
            {
                // notify collects whether any type changed, so listeners get a single
                // notifyPushAlertsChanged call. For example, if lightning and precipitation both
                // changed, there is still one call.
                notify = true;
                pushAlertSettings.setPushAlertsTypeEnable(WATCH_WARNINGS, mWatchWarningEnabled);
                pushAlertSettings.setPushAlertsTypeEnable(GCM_SPATIAL, mWatchWarningEnabled);
            }
            if (mLightningEnabled != pushAlertSettings.isPushAlertsTypeEnabled(LIGHTNING))
            {
                notify = true;
                pushAlertSettings.setPushAlertsTypeEnable(LIGHTNING, mLightningEnabled);
            }
            if (mPrecipEnabled != pushAlertSettings.isPushAlertsTypeEnabled(PRECIPITATION))
            {
                notify = true;
                pushAlertSettings.setPushAlertsTypeEnable(PRECIPITATION, mPrecipEnabled);
            }
            if (mAdHocEnabled != pushAlertSettings.isPushAlertsTypeEnabled(ADHOC))
            {
                notify = true;
                pushAlertSettings.setPushAlertsTypeEnable(ADHOC, mAdHocEnabled);
            }
            if (notify)
                pushAlertSettings.notifyPushAlertsChanged();
        }
        super.onDestroyView();
    }

    @Override
    protected DestinationEndPoint getScreenId()
    {
        return DestinationEndPoint.SETTINGS_OTHER;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the dialog text so that the builder of a recreated fragment can show the same
        // title and message.
        outState.putString(KEY_INPUT_ERROR_DIALOG_TITLE, mErrorDialogTitle);
        outState.putString(KEY_INPUT_ERROR_DIALOG_MESSAGE, mErrorDialogMessage);
    }

    @Override
    public boolean handleMessage(final Message msg)
    {
        // Runs when mUiThreadHandler delivers a message posted by a location callback, so the view
        // updates happen here rather than inside the callback.
        boolean result = false;

        switch (msg.what)
        {
        // Refreshes the alert location text and rechecks whether lightning alerts apply to the new
        // home location.
        case MSG_HOME_LOCATION_UPDATED:
        {
            result = true;
            // The subclass hook runs first, then the views. getView() is used because the content
            // view given to initializeContent is not kept in a field.
            handleHomeLocationUpdate();
            initSelectedAlertLocationText(getView());
            initLightningAlertSettings(getView(),
                                       mWsiApp.getSettingsManager()
                                              .getSettings(WSIAppNotificationSettings.class)
                                              .getPushAlerstSettings());
            break;
        }
        default:
            // Other message types go to the superclass, and its result is returned unchanged.
            result = super.handleMessage(msg);
            break;
        }

        return result;
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // A null bundle means a fresh start, which leaves both fields null until a dialog is
        // shown.
        if (savedInstanceState != null)
        {
            mErrorDialogTitle = savedInstanceState.getString(KEY_INPUT_ERROR_DIALOG_TITLE);
            mErrorDialogMessage = savedInstanceState.getString(KEY_INPUT_ERROR_DIALOG_MESSAGE);
        }
    }

    @Override
    protected int getLayout()
    {
        return R.layout.fragment_other_settings;
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content)
    {
        super.initializeContent(inflater, content);

        // Must be assigned first. initNotificationSettings reaches
        // isAlertLocationWithinLightningClipRegion, and initAlertLocationSettings reads the home
        // location, both through this field.
        mLocationsSettings = mWsiApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);

        // Also loads the pending toggle fields before the alert switches are set from them.
        initNotificationSettings(content);
        initStationResetSettings(content);
        initTemperatureUnitSettings(content);
        initSpeedUnitSettings(content);
        initSettingsTitleBar(content);
        initAlertLocationSettings(content);

        UITheme uiTheme = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class).getUITheme();
        // Only the CAROUSEL theme gets the start panel row made visible and wired; for other
        // themes the container is left as the layout inflated it.
        switch (uiTheme) {
            case CAROUSEL:
                initStartPanelSettings(content);
            break;
        }
    }

    @Override
    protected void initDialogBuilders()
    {
        // Registers the shared master activity dialogs for this screen, then the two dialogs owned
        // by this fragment, each keyed by its id and getScreenId().
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity())
                .initDialogFragmentBuilders(getScreenId());

        // The lightning dialog builder takes mErrorDialogTitle and mErrorDialogMessage as they are
        // at this moment; showInputValidationErrorDialog later overwrites them on the registered
        // builder.
        mComponentsProvider.getNavigator()
                           .addDialogBuilder(createLightningAlertsNotAvailableDialogBuilder(),
                                             DIALOG_ID_LIGHTNING_ALERTS_NOT_AVAILABLE,
                                             getScreenId());

        mComponentsProvider.getNavigator()
                           .addDialogBuilder(createStationResetConfirmationDialogBuilder(),
                                   DIALOG_ID_STATION_RESET_CONFIRMATION,
                                   getScreenId());
    }

    @Override
    public void onClick(View v)
    {
        // Only the title bar close button uses this fragment as its click listener, so any click
        // here leaves the screen.
        mComponentsProvider.getNavigator().popBackStack();
    }

    @Override
    public void onHomeLocationChanged()
    {
        // Posts a message instead of touching views; handleMessage does the refresh.
        Message.obtain(mUiThreadHandler, MSG_HOME_LOCATION_UPDATED).sendToTarget();
    }

    @Override
    public void onGPSLocationPreGet(boolean fromGPS)
    {
    }

    @Override
    public void onGPSLocationFailedObtain(boolean fromGPS)
    {
    }

    @Override
    public void onGPSLocationObtained(boolean fromGPS)
    {
        // A GPS fix matters here only when the GPS location is the home location, because the
        // alert location text and the lightning check follow the home location.
        if (mLocationsSettings.isGPSLocationSetAsHome())
            Message.obtain(mUiThreadHandler, MSG_HOME_LOCATION_UPDATED).sendToTarget();
    }

    /**
     * Empty hook called from handleMessage before the views are refreshed; a subclass can override
     * it.
     */
    protected void handleHomeLocationUpdate()
    {
    }

    private DialogFragmentBuilder createStationResetConfirmationDialogBuilder()
    {
        // Builds a yes/no confirmation. The no button has no listener, and yes runs the
        // SplashScreen reset listener.
        AlertDialogFragmentBuilder builder =
                DialogBuildersFactory.createAlertDialogFragmentBuilder(
                        getActivity(),
                        mComponentsProvider.getNavigator(),
                        DIALOG_ID_STATION_RESET_CONFIRMATION);

        builder.setTitle(R.string.gas_reset_alert_title);
        builder.setMessage(R.string.gas_reset_are_you_sure_text);
        builder.setPositiveButton(R.string.button_yes, mStationResetConfirmationDialogPositiveBtnClickListener);
        builder.setNegativeButton(R.string.button_no, null);

        return builder;
    }

    private void initSettingsTitleBar(final View settingsPageView) {
        // Wires the header close button to this fragment's onClick and sets the screen title.
        ImageView titleBarCloseButton =
                            (ImageView) settingsPageView.findViewById(R.id.configuration_screen_header_close_button);
        titleBarCloseButton.setOnClickListener(this);

        TextView titleBarTitle =
                        (TextView) settingsPageView.findViewById(R.id.configuration_screen_header_title);
        titleBarTitle.setText(R.string.settings_screen_title);
    }

    private void showStationResetConfirmationDialog() {
        mComponentsProvider.getNavigator().showDialog(DIALOG_ID_STATION_RESET_CONFIRMATION);
    }

    /**
     * Shows the alert location row, fills its text and opens the alert location page on tap. The
     * text is refreshed later through handleMessage when the home location changes.
     */
    private void initAlertLocationSettings(View content) {
        View alertLocationsSettingsContainer = content.findViewById(R.id.alert_location_content_container);
        alertLocationsSettingsContainer.setVisibility(View.VISIBLE);
        initSelectedAlertLocationText(content);

        alertLocationsSettingsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mComponentsProvider.getNavigator().navigateTo(
                                DestinationEndPoint.ALERT_LOCATION, null,
                                Navigator.NavigationAction.OPEN_VIA_PAGE);
                    }
                });
    }

    private void initSelectedAlertLocationText(View content) {
        TextView selectedAlertLocation = (TextView) content.findViewById(R.id.selected_alert_location);
        // Three cases. A known home location shows its short description. No home location, but
        // GPS set as home, shows the searching text until a fix arrives. Otherwise the text keeps
        // whatever it already had.
        WSILocation homeLocation = mLocationsSettings.getHomeLocation();
        if (homeLocation != null)
            selectedAlertLocation.setText(homeLocation.getShortDescription());
        else
        if (mLocationsSettings.isGPSLocationSetAsHome())
            selectedAlertLocation.setText(R.string.searching);
    }


    private void initStationResetSettings(View content) {
        WSIAppInitializationGuardian initGuardian = mWsiApp.getInitGuardian();
        View resetLayoutHolder =
                    content.findViewById(R.id.settings_station_reset_container);
        TextView resetLayoutButton =
                    (TextView) content.findViewById(R.id.settings_station_reset_button);

        // With stations, shows the configured station name and a reset button that asks for
        // confirmation first. Without stations, hides both the reset container and its header.
        if (initGuardian.hasStations()) {
            TextView station = (TextView) content.findViewById(R.id.settings_station_name);
            station.setText(mWsiApp.getStationConfig().name);

            resetLayoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showStationResetConfirmationDialog();
                }

            });
        } else {
            resetLayoutHolder.setVisibility(View.GONE);
            content.findViewById(R.id.settings_station_reset_header).setVisibility(View.GONE);
        }
    }

    private void initNotificationSettings(View content) {
        // Also kept in mSettings, which tells onDestroyView that the pending toggles were loaded
        // and may be committed.
        mSettings = mWsiApp.getSettingsManager()
                           .getSettings(WSIAppNotificationSettings.class);
        WSIAppPushAlertsSettings pushAlertSettings = mSettings.getPushAlerstSettings();
        mWatchWarningEnabled = pushAlertSettings.isPushAlertsTypeEnabled(WATCH_WARNINGS);
        mLightningEnabled = pushAlertSettings.isPushAlertsTypeEnabled(LIGHTNING);
        mPrecipEnabled = pushAlertSettings.isPushAlertsTypeEnabled(PRECIPITATION);
        mAdHocEnabled = pushAlertSettings.isPushAlertsTypeEnabled(ADHOC);

        // Push alert switches are built before the notification options; both read from the same
        // settings object.
        initPushAlertNotificationSettings(content, mSettings);
        initNotificationSettingsWithAlerts(content, mSettings);
    }

    private void initNotificationSettingsWithAlerts(View content,
                                                    final WSIAppNotificationSettings settings) {
        // The alerts switch gates the sound, light and vibration checkboxes, and the temperature
        // display switch gates the lock screen banner switch. Each change is written to settings
        // at once.
        final CheckBox useSounds =
                        (CheckBox) content.findViewById(R.id.settings_other_checkbox_use_sounds);
        final CheckBox useLights =
                        (CheckBox) content.findViewById(R.id.settings_other_checkbox_use_lights);
        final CheckBox useVibration =
                        (CheckBox) content.findViewById(R.id.settings_other_checkbox_use_vibration);
        final SwitchButton showAlertsSwitch = (SwitchButton) content
                .findViewById(R.id.settings_show_alerts_in_status_bar_switch);
        showAlertsSwitch.setChecked(settings.useStatusBarAlertNotifications());

        showAlertsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showAlertsSwitch.setChecked(isChecked);
            settings.setUseStatusBarAlertNotification(isChecked);
            useSounds.setEnabled(isChecked);
            useLights.setEnabled(isChecked);
            useVibration.setEnabled(isChecked);
        });

        // The initial enabled state follows the switch just set from settings. For example, with
        // status bar alerts off, all three checkboxes start disabled but still show their stored
        // values.
        boolean checked = showAlertsSwitch.isChecked();
        useSounds.setEnabled(checked);
        useLights.setEnabled(checked);
        useVibration.setEnabled(checked);

        useSounds.setChecked(settings.useNotificationSounds());
        useSounds.setOnCheckedChangeListener(
                (checkbox, isChecked) -> {
                    useSounds.setChecked(isChecked);
                    settings.setUseNotificationSound(useSounds.isChecked());
                });
        useLights.setChecked(settings.useNotificationLedLights());
        useLights.setOnCheckedChangeListener(
                (checkbox, isChecked) -> {
                    useLights.setChecked(isChecked);
                    settings.setUseNotificationLedLights(useLights.isChecked());
                });
        useVibration.setChecked(settings.useNotificationVibro());
        useVibration.setOnCheckedChangeListener(
                (checkbox, isChecked) -> {
                    useVibration.setChecked(isChecked);
                    settings.setUseNotificationVibro(useVibration.isChecked());
                });

        final SwitchButton lockScreenWeatherBannerSwitch = (SwitchButton) content
                .findViewById(R.id.settings_lock_screen_weather_banner_switch);
        final SwitchButton statusBarTemperatureDisplaySwitch = (SwitchButton) content
                .findViewById(R.id.settings_temperature_display_switch);
        // The banner switch starts enabled only when the status bar temperature notification is
        // on, which matches what the temperature switch listener does on each change.
        statusBarTemperatureDisplaySwitch.setChecked(settings.useStatusBarNotification());
        lockScreenWeatherBannerSwitch.setEnabled(settings.useStatusBarNotification());

        // LOLLIPOP is API level 21. On older versions the banner container is not made visible
        // here and its switch gets no listener, so the lock screen setting is not changed from
        // this screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            content.findViewById(R.id.lock_screen_weather_banner_container)
                    .setVisibility(View.VISIBLE);

            lockScreenWeatherBannerSwitch.setChecked(settings.useLockScreenNotification());
            lockScreenWeatherBannerSwitch.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            settings.setUseLockScreenNotification(isChecked);
                        }
                    });
        }


        statusBarTemperatureDisplaySwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        statusBarTemperatureDisplaySwitch.setChecked(isChecked);
                        lockScreenWeatherBannerSwitch.setEnabled(isChecked);
                        settings.setUseStatusBarNotification(isChecked);
                    }
                });
    }

    /**
     * Shows the start panel row with the default panel's name, resolved through the pages
     * configuration, and opens the startup panel screen on tap with no navigation action.
     */
    private void initStartPanelSettings(View content) {
        content.findViewById(R.id.default_panel_content_container)
                .setVisibility(View.VISIBLE);

        PagesConfigurationHolder pagesConfigurationHolder =
                mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getPagesConfiguration();

        TextView defaultStartPanel = (TextView) content.findViewById(R.id.selected_start_panel);
        defaultStartPanel.setText(mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getDefaultPanel().getPanelName(pagesConfigurationHolder));

        content.findViewById(R.id.default_panel_content_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mComponentsProvider.getNavigator().navigateTo(
                                DestinationEndPoint.STARTUP_PANEL, null, null);
                    }
                });
    }

    private void initTemperatureUnitSettings(View content) {
        TextView selectedTemperatureUnit =
                (TextView) content.findViewById(R.id.temperature_units);
        TemperatureUnit currentTemperatureUnit =
                mWsiApp.getSettingsManager()
                        .getSettings(WSIMapMeasurementUnitsSettings.class)
                        .getCurrentTemperatureUnits();
        Resources resources = getContext().getResources();
        // Only C and F have a label here; any other unit value would leave the text as inflated. A
        // tap opens the temperature unit screen.
        switch (currentTemperatureUnit) {
        case C:
            selectedTemperatureUnit.setText(resources.getString(R.string.settings_temp_unit_c));
            break;
        case F:
            selectedTemperatureUnit.setText(resources.getString(R.string.settings_temp_unit_f));
            break;
        }

        content.findViewById(R.id.temperature_units_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mComponentsProvider.getNavigator().navigateTo(
                                DestinationEndPoint.TEMPERATURE_UNITS_SETTINGS,
                                null, null);
                    }
                });
    }

    private void initSpeedUnitSettings(View content) {
        TextView selectedSpeedUnit =
                        (TextView) content.findViewById(R.id.wind_speed);
        SpeedUnit currentSpeedUnit =
                mWsiApp.getSettingsManager()
                        .getSettings(WSIMapMeasurementUnitsSettings.class)
                        .getCurrentSpeedUnits();
        Resources resources = getContext().getResources();
        // MPH, KPH and KNOTS each get a label; any other value would leave the text as inflated. A
        // tap opens the speed unit screen.
        switch (currentSpeedUnit) {
        case MPH:
            selectedSpeedUnit.setText(resources.getString(R.string.settings_speed_unit_mph));
            break;
        case KPH:
            selectedSpeedUnit.setText(resources.getString(R.string.settings_speed_unit_kph));
            break;
        case KNOTS:
            selectedSpeedUnit.setText(resources.getString(R.string.settings_speed_unit_knots));
            break;
        }

        content.findViewById(R.id.wind_speed_container).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mComponentsProvider.getNavigator().navigateTo(
                                DestinationEndPoint.SPEED_UNITS_SETTINGS,
                                null, null);
                    }
                });
    }

    private void initPushAlertNotificationSettings(View content,
                                                   WSIAppNotificationSettings settings) {
        // Each alert type is built independently. A supported type gets a switch bound to its
        // pending field, and an unsupported one has its container hidden.
        WSIAppPushAlertsSettings pushAlertSettings = settings.getPushAlerstSettings();
        initSevereWeatherAlertSettings(content, pushAlertSettings);
        initLightningAlertSettings(content, pushAlertSettings);
        initStationAlertsSettings(content, pushAlertSettings);
        initPrecipitationAlertsSettings(content, pushAlertSettings);
    }

    private void initSevereWeatherAlertSettings(View content,
                                                WSIAppPushAlertsSettings pushAlertSettings) {
        final SwitchButton nwsAlertsSwitcher = (SwitchButton) content
                .findViewById(R.id.settings_severe_weather_alerts_switch);
        // The row is hidden only when neither WATCH_WARNINGS nor GCM_SPATIAL is supported. Either
        // one is enough to show the single switch whose value onDestroyView writes to both.
        if (!(pushAlertSettings.isPushAlertsTypeSupported(WATCH_WARNINGS) ||
                pushAlertSettings.isPushAlertsTypeSupported(GCM_SPATIAL))) {
            content.findViewById(R.id.settings_severe_weather_alerts_switch_container)
                    .setVisibility(TextView.GONE);
        } else {
            nwsAlertsSwitcher.setChecked(mWatchWarningEnabled);
            nwsAlertsSwitcher.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            nwsAlertsSwitcher.setChecked(isChecked);
                            mWatchWarningEnabled = isChecked;
                        }
                    });
        }
    }

    /**
     * Runs at startup and again after every home location update. When lightning is supported but
     * the home location is outside the clip region, the switch is disabled and a tap on its row
     * shows the unavailable dialog instead.
     */
    private void initLightningAlertSettings(View content,
                                            WSIAppPushAlertsSettings pushAlertSettings) {
        final SwitchButton lightningSwitcher =
                    (SwitchButton) content.findViewById(R.id.settings_lightning_alerts_switch);

        final View lightningSwitcherContainer =
                    content.findViewById(R.id.settings_lightning_alerts_switch_container);

        if (pushAlertSettings.isPushAlertsTypeSupported(LIGHTNING))
        {
            if (!isAlertLocationWithinLightningClipRegion())
            {
                // Disabling only blocks toggling; mLightningEnabled keeps its value and is still
                // committed in onDestroyView.
                lightningSwitcher.setEnabled(false);
                lightningSwitcherContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showInputValidationErrorDialog(R.string.settings_dialog_title_lightning_alerts_unavailable,
                                                       R.string.settings_dialog_message_lightning_alerts_unavailable);
                    }
                });
            }
            else
            {
                // A home location moved into the region enables the switch again.
                lightningSwitcher.setEnabled(true);
                lightningSwitcherContainer.setOnClickListener(null);
            }

            // This method runs again on every home location update, so the checked state comes
            // from the in-memory field, which keeps any change not yet saved.
            lightningSwitcher.setChecked(mLightningEnabled);
            lightningSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    lightningSwitcher.setChecked(isChecked);
                    mLightningEnabled = isChecked;
                }
            });
        }
        else
        {
            lightningSwitcherContainer.setVisibility(View.GONE);
        }
    }

    private void initStationAlertsSettings(View content,
                                           WSIAppPushAlertsSettings pushAlertSettings) {
        final SwitchButton headlineSwitcher =
                (SwitchButton) content.findViewById(R.id.settings_station_alerts_switch);
        // The station alerts row is bound to the ADHOC type and its mAdHocEnabled field.
        if (pushAlertSettings.isPushAlertsTypeSupported(ADHOC)) {
            headlineSwitcher.setChecked(mAdHocEnabled);
            headlineSwitcher.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            headlineSwitcher.setChecked(isChecked);
                            mAdHocEnabled = isChecked;
                        }
                    });
        } else {
            content.findViewById(R.id.settings_station_alerts_switch_container)
                    .setVisibility(TextView.GONE);
        }
    }

    private void initPrecipitationAlertsSettings(View content,
                                                 WSIAppPushAlertsSettings pushAlertSettings) {
        final SwitchButton precipSwitcher = (SwitchButton) content
                .findViewById(R.id.settings_precipitation_alerts_switch);
        TextView precipAlertsDescription =
                (TextView) content.findViewById(R.id.precipitation_alerts_description);
        // Set even when the precipitation row ends up hidden. Every %@ in the description template
        // is replaced by the alert radius text.
        precipAlertsDescription.setText(getString(R.string.settings_precipitation_description)
                .replaceAll("%@", getPushAlertSettingsDistanceString()));
        if (pushAlertSettings.isPushAlertsTypeSupported(PRECIPITATION)) {
            precipSwitcher.setChecked(mPrecipEnabled);
            precipSwitcher.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            precipSwitcher.setChecked(isChecked);
                            mPrecipEnabled = isChecked;
                        }
                    });
        } else {
            content.findViewById(R.id.settings_precipitation_alerts_switch_container)
                    .setVisibility(TextView.GONE);
        }
    }

    /**
     * Reads the push alert radius in meters and formats it with the user's distance units through
     * StringsHelper. It is then lowercased in the default locale so it reads correctly inside the
     * description sentence.
     */
    private String getPushAlertSettingsDistanceString() {
        int radiusMeters =
                mWsiApp.getSettingsManager()
                        .getSettings(WSIAppNotificationSettings.class)
                        .getPushAlerstSettings()
                        .getRadiusMeters();
        return StringsHelper.applyDistanceUnitsForValue(getResources(), radiusMeters,
                        true,
                        mWsiApp.getSettingsManager().getSettings(
                                WSIMapMeasurementUnitsSettings.class))
                .toLowerCase(Locale.getDefault());
    }

    private void showInputValidationErrorDialog(String dialogTitle, String dialogMessage)
    {
        // The text goes into fields first so a saved state keeps it. The registered builder is
        // updated only when it exists and is an alert builder; otherwise the dialog shows with the
        // text it was built with.
        mErrorDialogTitle = dialogTitle;
        mErrorDialogMessage = dialogMessage;

        final DialogFragmentBuilder builder = mComponentsProvider.getNavigator()
                .getBuilder(DIALOG_ID_LIGHTNING_ALERTS_NOT_AVAILABLE, getScreenId());
        if (builder != null && builder.isAlertDialogFragmentBuilder())
        {
            final AlertDialogFragmentBuilder alertDialogFragmentBuilder =
                    builder.asAlertDialogFragmentBuilder();
            alertDialogFragmentBuilder.setTitle(dialogTitle);
            alertDialogFragmentBuilder.setMessage(dialogMessage);
        }
        mComponentsProvider.getNavigator().showDialog(DIALOG_ID_LIGHTNING_ALERTS_NOT_AVAILABLE);
    }

    private void showInputValidationErrorDialog(int dialogTitleStringId,
                                                int dialogMessageStringId)
    {
        // Resolves both string ids with the fragment's context resources and delegates to the
        // String overload.
        final Resources resources = getContext().getResources();
        showInputValidationErrorDialog(resources.getString(dialogTitleStringId),
                resources.getString(dialogMessageStringId));
    }

    private DialogFragmentBuilder createLightningAlertsNotAvailableDialogBuilder() {
        AlertDialogFragmentBuilder builder =
                DialogBuildersFactory.createAlertDialogFragmentBuilder(
                        getActivity(),
                        mComponentsProvider.getNavigator(),
                        DIALOG_ID_LIGHTNING_ALERTS_NOT_AVAILABLE);

        // The fields are read at the time initDialogBuilders calls this, so on a fresh start they
        // may be null. showInputValidationErrorDialog fills them in before the dialog is shown.
        builder.setTitle(mErrorDialogTitle);
        builder.setMessage(mErrorDialogMessage);
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.button_ok, null);

        return builder;
    }

    /**
     * Decides whether lightning alerts are offered: it returns true when the home location lies
     * inside the configured lightning clip circle.
     */
    private boolean isAlertLocationWithinLightningClipRegion()
    {
        WSIAppWeatherSettings weatherSettings =
                mWsiApp.getSettingsManager().getSettings(WSIAppWeatherSettings.class);

        // clip radius is given in miles; convert to meters, then to degrees on the earth's surface
        final double lightningStrikeClipRadiusMeters = weatherSettings.getLightningClipRegionRadius() /
                                                       0.000621371204033494;
        // Dividing the arc length by the radius in meters gives radians, and toDegrees converts
        // them. For example, 100 miles is about 160934 m, which is about 0.02523 rad or about
        // 1.446 degrees.
        final double lightningStrikeClipRadiusDegrees =
                Math.toDegrees(lightningStrikeClipRadiusMeters / 6.378137E06);

        final LatLng lightningStrikeClipPoint =
                new LatLng(weatherSettings.getLightningClipRegionCenterLatitude(),
                           weatherSettings.getLightningClipRegionCenterLongitude());

        final boolean isWithinClipRegion;

        final WSILocation homeLocation = mLocationsSettings.getHomeLocation();

        // Without a home location the result is true only for a zero radius. Any configured region
        // therefore keeps the lightning switch disabled until a home location exists.
        if (homeLocation == null)
        {
            isWithinClipRegion = lightningStrikeClipRadiusMeters == 0.0;
        }
        else
        {
            final double alertLocationLat = mLocationsSettings.getHomeLocation().getGeoPoint().latitude;
            final double alertLocationLng = mLocationsSettings.getHomeLocation().getGeoPoint().longitude;

            // The center and radius are passed to LightningStrike.isInRange in degrees, together
            // with the home point's latitude and longitude.
            isWithinClipRegion = LightningStrike.isInRange(alertLocationLat, alertLocationLng,
                                                           lightningStrikeClipPoint,
                                                           lightningStrikeClipRadiusDegrees);
        }

        return isWithinClipRegion;
    }
}
