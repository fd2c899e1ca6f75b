package com.belronor.android.weather.app;

import com.belronor.android.framework.app.utils.ConnectivityChangeBroadcastReceiver;

/**
 * The app's connectivity receiver (declared in the manifest for CONNECTIVITY_CHANGE): pauses and
 * resumes the app's data update scheduler as connectivity goes and comes back.
 */
public class ConnectivityChangeReceiver extends ConnectivityChangeBroadcastReceiver {
}
