/*
 * Tests that a connectivity broadcast turns the data-update scheduler receiver off when the
 * network is lost and back on when it returns. The test fakes the active network on the shadow
 * ConnectivityManager, sends CONNECTIVITY_ACTION with matching extras, and checks the component's
 * enabled state through PackageManager and its alarms through the shadow AlarmManager.
 */
package com.belronor.android.framework.app.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.belronor.android.framework.app.WSIApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityChangeBroadcastReceiverTest {
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    /**
     * Its shadow lists the alarms the app scheduled, so cancellations and new schedules can be
     * counted.
     */
    private final ShadowAlarmManager mAlarms =
            shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
    /**
     * Built from the app's own scheduler receiver class, so it matches the component that is
     * enabled, disabled and targeted by the alarm.
     */
    private final ComponentName mScheduler =
            new ComponentName(mApp, mApp.getAppDataUpdatesSchedulerReceiverClass());

    /**
     * Builds a Wi-Fi NetworkInfo whose detailed state follows the given state: CONNECTED maps to
     * CONNECTED, and any other state maps to DISCONNECTED.
     */
    private NetworkInfo network(NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                        ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state);
    }

    private void broadcast(NetworkInfo info, boolean noConnectivity) {
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(noConnectivity ? null : info);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, noConnectivity));
        // The broadcast is delivered on the main looper, so idling runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void losingConnectivityCancelsAndDisablesTheSchedulerAndRegainingItContinues() {
        shadowOf(Looper.getMainLooper()).idle(); // the app start's CONTINUE_SCHEDULE
        // Before any broadcast, the start-up schedule has left exactly one alarm.
        assertEquals(1, mAlarms.getScheduledAlarms().size());

        broadcast(network(NetworkInfo.State.DISCONNECTED), true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mApp.getPackageManager().getComponentEnabledSetting(mScheduler));
        assertTrue(mAlarms.getScheduledAlarms().isEmpty());

        broadcast(network(NetworkInfo.State.CONNECTED), false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                mApp.getPackageManager().getComponentEnabledSetting(mScheduler));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the receiver's check, then its broadcast
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = mAlarms.getNextScheduledAlarm();
        // The restored schedule repeats every half hour and its PendingIntent targets the
        // scheduler component.
        assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.getIntervalMs());
        assertEquals(mScheduler, shadowOf(alarm.operation).getSavedIntent().getComponent());
    }
}
