package com.belronor.android.weather.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belronor.android.weather.R;

/**
 * The launcher: shows the station's splash and starts {@link MasterActivity}. The reset-station
 * action starts the app afresh, with the screens it had closed.
 */
public class SplashScreen extends Activity {
    public static final String ACTION_RESET_STATION = "wsi.intent.action.weather.RESET_STATION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        Intent master = new Intent(this, MasterActivity.class);
        if (ACTION_RESET_STATION.equals(getIntent().getAction())) {
            // NEW_TASK together with CLEAR_TASK removes every activity already in the task, so
            // MasterActivity starts as the only screen.
            master.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(master);
        // Finishing takes the splash off the back stack, so Back from MasterActivity leaves the
        // app instead of returning here.
        finish();
    }
}
