package com.belronor.android.weather.ui;

/**
 * Controls the splash picture shown while the app starts.
 */
public interface SplashScreenController {
    /**
     * Implementations decide how the splash picture is taken away.
     */
    void hideSplash();
}
