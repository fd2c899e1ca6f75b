package com.belronor.android.framework.app.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;

/**
 * A screen that shows the weather through its adapter.
 */
public abstract class WeatherFragment extends WSIAppFragment {

    protected WeatherViewAdapter mWeatherViewAdapter;

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        super.initializeContent(inflater, contentView);
        mWeatherViewAdapter = initWeatherViewAdapter(contentView);
    }

    /**
     * The adapter that fills the screen's views from the weather, or null for none.
     */
    protected abstract WeatherViewAdapter initWeatherViewAdapter(View content);
}
