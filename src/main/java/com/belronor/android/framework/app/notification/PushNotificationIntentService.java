/*
 * Runs push-notification registration and unregistration on the IntentService worker thread, away
 * from the main thread. The two action constants choose which manager call onHandleIntent makes.
 * onCreate takes the application and casts its push manager to PushNotificationManagerImpl, so the
 * application must be a WSIApp whose manager is that implementation. onStartCommand asks the
 * system to redeliver an intent if the process dies before handling finishes.
 */
package com.belronor.android.framework.app.notification;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.util.Log;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;

public class PushNotificationIntentService extends IntentService {
    public static final String INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION = "register_location_for_push_notification";
    public static final String INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION = "unregister_from_push_notification";

    protected final String mTag = this.getClass().getSimpleName();

    private WSIApp mWsiApp;
    private PushNotificationManagerImpl mPushNotificationManager;

    public PushNotificationIntentService() {
        super(PushNotificationIntentService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (AppConfigInfo.DEBUG) Log.d(mTag, "onCreate :: wsiApp = " + mWsiApp);
        if (mWsiApp == null) {
            mWsiApp = (WSIApp) getApplication();
        }

        // The manager is fetched once per service instance, and every intent handled by this
        // instance uses it.
        this.mPushNotificationManager = (PushNotificationManagerImpl)
                mWsiApp.getPushNotificationManager();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppConfigInfo.DEBUG) Log.d(mTag, "onStartCommand");
        // The superclass queues the intent for onHandleIntent; its own return value is dropped in
        // favour of the one below.
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT makes the system restart the service with the same intent if it
        // is killed mid-work, so a register or unregister call is retried rather than lost.
        return Service.START_REDELIVER_INTENT;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (AppConfigInfo.DEBUG)
            Log.d(mTag, "onHandleIntent :: start action = " + action);

        final boolean isRegistrationAction = INTENT_REGISTER_LOCATION_FOR_PUSH_NOTIFICATION.equals(action);

        final boolean isUnregistrationAction = INTENT_UNREGISTER_FROM_PUSH_NOTIFICATION.equals(action);
        // Any other action, including a null one, falls through both checks and does nothing.
        if (isRegistrationAction) {
            mPushNotificationManager.doRegisterLocationForPushNotification();

        } else if (isUnregistrationAction) {
            mPushNotificationManager.doUnregisterFromPushNotification(null);

        }
    }
}
