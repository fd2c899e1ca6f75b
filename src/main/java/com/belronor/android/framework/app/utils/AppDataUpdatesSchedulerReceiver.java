package com.belronor.android.framework.app.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.WSIAppUtilConstants;

/**
 * The app's data update scheduler: a repeating alarm brings it back every half hour to refresh the
 * weather data; CONTINUE_SCHEDULE (re)schedules the alarm and CANCEL_UPDATES cancels it. The
 * connectivity receiver disables this component while there is no connectivity.
 */
public class AppDataUpdatesSchedulerReceiver extends BroadcastReceiver {
    private static final String ACTION_UPDATE =
            WSIAppUtilConstants.WSI_APP_ACTION_UPDATE_WEATHER_FORECAST_DATA_FOR_CURRENT_LOCATION;
    /**
     * AlarmManager.INTERVAL_HALF_HOUR, which is 30 minutes.
     */
    private static final long UPDATE_INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Scheduling and cancelling build the same intent, with request code 0, this class and the
        // update action. Cancel only finds the alarm if the two match, so keep them identical.
        PendingIntent update = PendingIntent.getBroadcast(context, 0,
                new Intent(context, getClass()).setAction(ACTION_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
        if (WSIAppUtilConstants.WSI_APP_ACTION_CONTINUE_SCHEDULE.equals(action)) {
            // RTC alarms do not wake the device. The first update comes one interval from now.
            // Scheduling again with the same intent replaces the earlier alarm instead of adding a
            // second one.
            alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + UPDATE_INTERVAL,
                    UPDATE_INTERVAL, update);
        } else if (WSIAppUtilConstants.WSI_ACTION_CANCEL_UPDATES.equals(action)) {
            // Cancelling only stops further updates; an update already running goes on.
            alarmManager.cancel(update);
        } else if (ACTION_UPDATE.equals(action)) {
            ((WSIApp) context.getApplicationContext()).getWeatherDataProvider().update();
        }
    }
}
