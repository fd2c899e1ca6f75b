package com.belronor.android.framework.app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.app.weather.WeatherDataProvider;
import com.belronor.android.framework.app.weather.WeatherInfo;

/**
 * A screen that shows the weather through its adapter: while it is shown it follows the weather
 * of the current location, loaded again with its headlines each time it comes into view.
 */
public abstract class WeatherFragment extends WSIAppFragment implements WeatherDataProvider.WeatherUpdatesListener {

    protected WeatherViewAdapter mWeatherViewAdapter;

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        super.initializeContent(inflater, contentView);
        // Set after the base content is ready. It may be null, which is why the weather callbacks
        // check it.
        mWeatherViewAdapter = initWeatherViewAdapter(contentView);
    }

    /**
     * Whether the screen follows the weather updates of the current location.
     */
    protected boolean isWeatherUpdatesEnabled() {
        return true;
    }

    @Override
    protected void doPerformShow() {
        super.doPerformShow();
        // A screen that opts out registers nothing, but doPerformHide still unregisters it, so the
        // provider is asked to drop a listener it never had.
        if (!isWeatherUpdatesEnabled()) {
            return;
        }
        // Registered before update() so that the result of this update reaches the screen.
        mWsiApp.getWeatherDataProvider().registerListener(this);
        mWsiApp.getWeatherDataProvider().update();
        mWsiApp.getHeadlinesManager().update();
    }

    @Override
    protected void doPerformHide() {
        // Unregistered before the base hide runs, so no update reaches a hidden screen.
        mWsiApp.getWeatherDataProvider().unregisterListener(this);
        super.doPerformHide();
    }

    @Override
    public void onWeatherUpdated(WSILocation location, WeatherInfo weatherInfo) {
        // The adapter is null when the screen has none or its content is not set up yet.
        if (mWeatherViewAdapter != null) {
            mWeatherViewAdapter.onWeatherUpdated(location, weatherInfo, mWsiApp.getSettingsManager());
        }
    }

    @Override
    public void onWeatherUpdateFailed(WSILocation location) {
        if (mWeatherViewAdapter != null) {
            mWeatherViewAdapter.onWeatherUpdateFailed(location, mWsiApp.getSettingsManager());
        }
    }

    /**
     * The adapter that fills the screen's views from the weather, or null for none.
     */
    protected abstract WeatherViewAdapter initWeatherViewAdapter(View content);
}
