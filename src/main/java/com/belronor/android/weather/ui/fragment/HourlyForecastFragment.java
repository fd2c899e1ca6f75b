/*
 * Shows the hourly forecast as an expandable list whose adapter, built in initWeatherViewAdapter,
 * is also given headlines and is released when the view is destroyed. Headlines that are neither
 * bound to a date and time nor dismissed are offered as the unbound headlines.
 */
package com.belronor.android.weather.ui.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.ui.adapter.WeatherViewAdapter;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.WSIMasterActivityDialogProvider;
import com.belronor.android.weather.ui.adapter.hourly.HourlyDataHeadlinesAdapter;

import java.util.Set;
import java.util.TreeSet;

public class HourlyForecastFragment extends WeatherForecastFragment implements HeadlineItem.HeadlinesContext, HeadlinesUpdatesListener {
    private HourlyDataHeadlinesAdapter mHourlyDataHeadlinesAdapter;

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.HOURLY;
    }

    @Override
    protected int getLayout(){
        return R.layout.fragment_hourly_forecast;
    }

    @Override
    protected void initDialogBuilders(){
        // Only the HOURLY builders are registered here; the superclass's initDialogBuilders is not
        // called.
        WSIMasterActivityDialogProvider.getInstance(mWsiApp, mComponentsProvider, getActivity()).initDialogFragmentBuilders(getScreenId());
    }

    @Override
    protected WeatherViewAdapter initWeatherViewAdapter(View content){
        ExpandableListView listView = (ExpandableListView) content.findViewById(R.id.forecast_list);
        mHourlyDataHeadlinesAdapter = new HourlyDataHeadlinesAdapter(mWsiApp, listView, this, null, 96);
        initOtherElements(content);
        return mHourlyDataHeadlinesAdapter;
    }

    @Override
    public void onDestroyView() {
        // The adapter is released before the superclass tears down the view; the field is set only
        // in initWeatherViewAdapter, so this relies on that having run.
        mHourlyDataHeadlinesAdapter.release();
        super.onDestroyView();
    }

    @Override
    protected Set<HeadlineItem> getUnboundHeadlines() {
        return getHeadlinesNotBoundToDateAndTime();
    }

    /**
     * Returns null when no active headlines are known, otherwise a TreeSet that orders items by
     * their natural ordering and drops any that compare equal; it is empty when every headline is
     * bound or dismissed.
     */
    private Set<HeadlineItem> getHeadlinesNotBoundToDateAndTime() {
        Set<HeadlineItem> activeHeadlinesSet = null;

        if (mActiveHeadlineItems != null) {
            activeHeadlinesSet = new TreeSet<HeadlineItem>();

            for (HeadlineItem headline : mActiveHeadlineItems) {
                if (!headline.isBoundToDateAndTime() && !getWSIApp().getHeadlinesManager().isDismissed(headline)) {
                    activeHeadlinesSet.add(headline);
                }
            }
        }

        return activeHeadlinesSet;
    }
}
