/*
 * Reacts to connectivity broadcasts by enabling or disabling the app's data-update scheduler
 * receiver. It keeps the last known status in the default shared preferences, so a broadcast that
 * repeats the stored status does nothing. When connectivity returns and the stored status is not
 * AVAILABLE, it stores AVAILABLE and enables the scheduler. It then polls once a second through a
 * Handler until the package manager reports the component enabled, and sends it a
 * continue-schedule broadcast. When connectivity is lost and no active network remains, it stores
 * NOT_AVAILABLE and, on Jelly Bean or later, broadcasts a cancel-updates intent and disables the
 * scheduler.
 */
package com.belronor.android.framework.app.utils;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.utils.WSIAppUtilConstants;

import java.util.Set;

public abstract class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {
    private static final String KEY_CONNECTION_STATUS = "connection_status";
    /**
     * The two stored status codes; a missing key reads as AVAILABLE in every check below.
     */
    private static final int CONNECTION_STATUS_AVAILABLE = 5;
    private static final int CONNECTION_STATUS_NOT_AVAILABLE = 6;
    /**
     * Milliseconds between checks of whether the scheduler component is enabled yet.
     */
    private static final int CHECK_COMPONENT_ENABLE_STATE_DELAY = 1000;

    protected final String mTag = getClass().getSimpleName();

    /**
     * The polling callback re-posts itself through this field, so it must be assigned before the
     * first delayed message runs.
     */
    private Handler mUIHandler;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (AppConfigInfo.DEBUG) {
            Log.d(mTag, "onReceive: connectivity intent = " + intent);
            Set<String> set = intent.getExtras().keySet();
            for(String s : set) {
                Log.d(mTag, "extra " + s + " = " + intent.getExtras().get(s));
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        final NetworkInfo info = intent.getParcelableExtra(
                ConnectivityManager.EXTRA_NETWORK_INFO);
        // -1 is used only as the default for the debug log when nothing is stored yet.
        int savedConnectivityState = -1;
        // Counts as connected unless the no-connectivity flag is set or the network is reported
        // DISCONNECTED. A missing NetworkInfo, or one that is CONNECTING, takes this branch.
        if (!intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                && (info == null || info.getState() != NetworkInfo.State.DISCONNECTED)) {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "has connectivity");
            }
            savedConnectivityState = prefs.getInt(KEY_CONNECTION_STATUS, savedConnectivityState);
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "savedConnectivityState = " + savedConnectivityState);
            }
            // With no stored key, getInt returns AVAILABLE and the enable path is skipped; for
            // example, on a fresh install 5 equals 5. After a stored disconnection, 6 differs from
            // 5 and the scheduler is re-enabled.
            if (info != null && info.isAvailable() &&
                    prefs.getInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE) !=
                            CONNECTION_STATUS_AVAILABLE) {
                // NetInfo is available.
                editor.putInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE);
                // commit writes at once, so the next broadcast already sees the new status and
                // does not start a second round of polling.
                editor.commit();
                final Class<? extends BroadcastReceiver> appWidgetUpdateSchedulerClass =
                        ((WSIApp) context.getApplicationContext()).getAppDataUpdatesSchedulerReceiverClass();
                setComponentEnabled(appWidgetUpdateSchedulerClass, true, context);
                // Polls until the scheduler component is enabled, then asks it to continue scheduling.
                mUIHandler = new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        ComponentName component =
                                new ComponentName(context, appWidgetUpdateSchedulerClass);
                        // While the component is not yet reported enabled, the callback schedules
                        // itself again one second later. Returning true marks the message as
                        // handled.
                        if (context.getPackageManager().getComponentEnabledSetting(component) ==
                                PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                            Intent continueScheduleIntent =
                                    new Intent(context, appWidgetUpdateSchedulerClass);
                            continueScheduleIntent
                                    .setAction(WSIAppUtilConstants.WSI_APP_ACTION_CONTINUE_SCHEDULE);
                            context.sendBroadcast(continueScheduleIntent);
                        } else {
                            mUIHandler.sendEmptyMessageDelayed(0, CHECK_COMPONENT_ENABLE_STATE_DELAY);
                        }
                        return true;
                    }
                });
                mUIHandler.sendEmptyMessageDelayed(0, CHECK_COMPONENT_ENABLE_STATE_DELAY);
            }
        } else {
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "no connectivity");
            }
            savedConnectivityState = prefs.getInt(KEY_CONNECTION_STATUS, savedConnectivityState);
            if (AppConfigInfo.DEBUG) {
                Log.d(mTag, "savedConnectivityState = " + savedConnectivityState);
            }
            // A missing key also defaults to AVAILABLE here, so the first disconnection is
            // handled. Once 6 is stored, later disconnect broadcasts are ignored.
            if (prefs.getInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_AVAILABLE) !=
                    CONNECTION_STATUS_NOT_AVAILABLE) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetworkInfo = null;
                if (connectivityManager != null) {
                    activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

                    // Acts only when no network is active at all. If one interface drops while
                    // another is still active, the stored status is left unchanged.
                    if (activeNetworkInfo == null) {
                        // NetInfo is not available.
                        editor.putInt(KEY_CONNECTION_STATUS, CONNECTION_STATUS_NOT_AVAILABLE);
                        editor.commit();
                        // Below Jelly Bean the status is still stored as NOT_AVAILABLE, but the
                        // scheduler stays enabled and gets no cancel broadcast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            disableUpdateBroadcast(context);
                        }
                    }
                }
            }

        }
    }

    /**
     * Sends the cancel-updates broadcast with the disconnected reason first, then disables the
     * scheduler component. The connected branch of onReceive enables it again.
     */
    private void disableUpdateBroadcast(Context c) {
        // Send broadcast event to update scheduler data relevance status.
        // Data is not relevant.
        Intent intent = new Intent(WSIAppUtilConstants.WSI_ACTION_CANCEL_UPDATES);
        intent.putExtra(WSIAppUtilConstants.EXTRA_REASON, WSIAppUtilConstants.EXTRA_REASON_DISCONNECTED);
        c.sendBroadcast(intent);

        // Temporary disable scheduler broadcasts processing.
        setComponentEnabled(
                ((WSIApp) c.getApplicationContext()).getAppDataUpdatesSchedulerReceiverClass(),
                false, c);
    }

    /**
     * DONT_KILL_APP asks the package manager not to kill the app's process when the component's
     * enabled state changes.
     */
    private void setComponentEnabled(Class<?> componentClass, boolean enabled, Context c) {
        ComponentName component = new ComponentName(c, componentClass);
        c.getPackageManager()
                .setComponentEnabledSetting(component,
                        enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED :
                                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
    }
}
