package com.belronor.android.framework.app.ui.fragment;

/**
 * A weather screen that holds the map: it starts its map when it comes into view and stops it when
 * it leaves.
 */
public abstract class WeatherAppFragmentWithMap extends WeatherFragment {

    @Override
    public void onStart() {
        super.onStart();
        // The map starts only after the base start has run, so the screen is fully started first.
        doStartFragment();
    }

    @Override
    public void onStop() {
        // The map stops before the base stop runs, so it never runs outside the screen's started
        // span.
        doStopFragment();
        super.onStop();
    }

    /**
     * Whether the screen follows the weather updates of the current location.
     */
    protected boolean isWeatherUpdatesEnabled() {
        return true;
    }

    protected abstract void doStartFragment();

    protected abstract void doStopFragment();
}
