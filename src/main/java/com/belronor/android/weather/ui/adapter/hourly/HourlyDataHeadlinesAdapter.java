/*
 * A table of upcoming hourly forecasts built on the shared headlines expandable list. updateView
 * turns the weather data into mHourlyData, a flat list that mixes date header entries with hour
 * rows, and notifies the items adapter. Header entries are drawn as a custom text view; hour rows
 * get a fixed-width start block and a content block, and are filled by HourlyWeatherHourAdapter.
 * getBoundHeadlines attaches date-bound headlines to the hour row whose hour matches theirs. The
 * date formatter and forecast time zone are set only in updateView, so header text and row content
 * depend on it having run first.
 */
package com.belronor.android.weather.ui.adapter.hourly;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlineItem.HeadlinesContext;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.settings.WSIAppSettingsManager;
import com.belronor.android.framework.app.weather.DailyForecast;
import com.belronor.android.framework.app.weather.HourlyForecast;
import com.belronor.android.framework.app.weather.PrecipitationForecast;
import com.belronor.android.framework.app.weather.PrecipitationForecast.PrecipitationEvent;
import com.belronor.android.framework.app.weather.WeatherInfo;
import com.belronor.android.framework.utils.SunRiseSet;
import com.belronor.android.framework.utils.WSIAppUtilConstants;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ExpandableListViewListener;
import com.belronor.android.weather.ui.adapter.headline.WeatherDataHeadlinesExpandableListAdapter;
import com.belronor.android.weather.ui.adapter.hourly.HourlyWeatherHourAdapter.HourlyItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;

public class HourlyDataHeadlinesAdapter extends WeatherDataHeadlinesExpandableListAdapter {

    private static final int HEADER_LAYOUT  = R.layout.hourly_table_header;

    private final List<HourlyItem> mHourlyData = new ArrayList<HourlyItem>();
    private SimpleDateFormat                  mTzDateFmt;
    /**
     * Limit on hour rows; header entries are not counted against it.
     */
    private final  int                              mNumberOfHours;
    private WSIAppSettingsManager                   mSettingsManager;
    private TimeZone                                mForecastTimeZone;

    /**
     * @param headlinesContext headlines context this adapter shows headlines for
     * @param numberOfHours number of hours to display in this adapter
     */
    public HourlyDataHeadlinesAdapter(WSIApp wsiApp,
                                      ExpandableListView listView,
                                      HeadlinesContext headlinesContext,
                                      ExpandableListViewListener listener,
                                      int numberOfHours) {
        super(wsiApp, listView, headlinesContext, listener);
        // The settings manager comes from the app here; updateView's argument replaces it only
        // while this is still null.
        mNumberOfHours = numberOfHours;
        mSettingsManager = wsiApp.getSettingsManager();
    }

    @Override
    protected boolean isGroupItemHasDetails(final int groupPosition) {
        Set<HeadlineItem> boundHeadlines = getBoundHeadlines(groupPosition);
        // Header entries never have details; hour rows have details when at least one headline
        // matches their hour.
        return !isItemHasCustomLayout(groupPosition) && boundHeadlines != null && !boundHeadlines.isEmpty();
    }

    @Override
    protected boolean isAdapterSupportDetailsIndicator() {
        return false;
    }

    @Override
    protected boolean isItemHasCustomLayout(int groupPosition) {
        return mHourlyData.get(groupPosition).isHeaderItem();
    }

    @Override
    protected View getItemCustomView(final int groupPosition) {
        return getHourlyHeaderView(mHourlyData.get(groupPosition));
    }

    @Override
    protected View getStartView(final int groupPosition, View startView, final View itemRoot, final ViewGroup container) {
        if (startView == null) {
            // The start block is inflated and added to the container only when no view is passed
            // in, with the width from hourly_headline_item_width and full height; a view passed
            // back in is already attached, so it is returned as is.
            startView = mLayoutInflater.inflate(R.layout.hourly_table_content_row_start_block, null, false);
            final Resources resources = mLayoutInflater.getContext().getResources();
            final int headlineItemWidth =
                    resources.getDimensionPixelSize(R.dimen.hourly_headline_item_width);
            container.addView(startView,
                              headlineItemWidth,
                              ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return startView;
    }

    @Override
    protected View getContentView(final int groupPosition, View contentView, final View itemRoot) {
        if (contentView == null) {
            contentView = mLayoutInflater.inflate(R.layout.hourly_table_content_row_content_block, null, false);
        }
        return contentView;
    }

    @Override
    protected void initGroupItem(final int groupPosition, final View itemRoot, final View startView, final View contentView) {
        populateHourlyRowView(mHourlyData.get(groupPosition), itemRoot);
    }

    @Override
    protected View getDetailsView(final int groupPosition, final View itemRoot) {
        // there is no details for this item
        return null;
    }

    @Override
    protected int getCount() {
        return mHourlyData != null ? mHourlyData.size() : 0;
    }

    @Override
    protected Set<HeadlineItem> getBoundHeadlines(final int groupPosition) {
        Set<HeadlineItem> result = null;
        // A position past the end yields null rather than an empty set, so callers must check for
        // null.
        if (mHourlyData.size() <= groupPosition) {
            return null;
        }

        final HeadlinesManager headlinesManager = mWsiApp.getHeadlinesManager();
        // A TreeSet orders the matches by the HeadlineItem ordering and collapses entries that
        // compare equal.
        result = new TreeSet<HeadlineItem>();
        for (HeadlineItem headline : mActiveHeadlineItems) {
            // Headlines without a bound date and time, and ones the headlines manager marks as
            // dismissed, are never attached to a row.
            if (!headline.isBoundToDateAndTime() ||
                headlinesManager.isDismissed(headline)) {

                continue;
            }

            final HourlyItem hourlyItem = mHourlyData.get(groupPosition);
            // only hour comparison is required
            final Calendar headlineCal = Calendar.getInstance(WSIAppUtilConstants.GMT);
            headlineCal.setTime(headline.getBindToDateAndTime());
            // clear fields below the hour so the headline time is floored to the beginning of the hour
            headlineCal.set(Calendar.MINUTE, 0);
            headlineCal.set(Calendar.SECOND, 0);
            headlineCal.set(Calendar.MILLISECOND, 0);
            final long headlineDateTime = headlineCal.getTimeInMillis();
            final Calendar hourlyCal = Calendar.getInstance(WSIAppUtilConstants.GMT);
            hourlyCal.setTime(hourlyItem.mHourlyForecast.getValidDateUtc());
            // clear fields below the hour so the forecast time is floored to the beginning of the hour
            hourlyCal.set(Calendar.MINUTE, 0);
            hourlyCal.set(Calendar.SECOND, 0);
            hourlyCal.set(Calendar.MILLISECOND, 0);
            final long hourlyDateTime = hourlyCal.getTimeInMillis();
            if (hourlyDateTime == headlineDateTime) {
                result.add(headline);
            }
        }
        return result;
    }

    @Override
    protected void updateView(final WeatherInfo weatherInfo, final WSIAppSettingsManager settingsManager) {
        if (mSettingsManager == null) {
            mSettingsManager = settingsManager;
        }
        // The list and the items adapter are cleared first so a rebuild never keeps rows from
        // earlier weather data.
        mHourlyData.clear();
        mItemsAdapter.reset();
        final List<HourlyForecast> hforecasts = weatherInfo.getHourlyForecasts();

        if(hforecasts != null && !hforecasts.isEmpty()) {
            mForecastTimeZone = weatherInfo.getWSITimeZone().getTimeZone();
            // Today and tomorrow are taken as day-of-year values in the forecast's own time zone,
            // not the device's; adding one day through the calendar also handles the end of the
            // year.
            final Calendar localCalendar = Calendar.getInstance(mForecastTimeZone);
            final Date nowDate = localCalendar.getTime();
            final int todayInt = localCalendar.get(Calendar.DAY_OF_YEAR);
            localCalendar.add(Calendar.DAY_OF_YEAR, 1);
            final int tomorrowInt = localCalendar.get(Calendar.DAY_OF_YEAR);
            mTzDateFmt = new SimpleDateFormat(mWsiApp.getResources().getString(
                    R.string.hourly_forecast_date_pattern));

            mTzDateFmt.setTimeZone(mForecastTimeZone);

            int count = 0;
            boolean todayTitleAdded = false;
            boolean tomorrowTitleAdded = false;
            // Starting from tomorrow's value means the first day that is neither today nor
            // tomorrow always differs and gets its own header.
            int lastAddedDate = tomorrowInt;
            final int itemsToShow = Math.min(mNumberOfHours, hforecasts.size());
            if (itemsToShow > 0) {
                // If the last of the first itemsToShow forecasts still falls today, the today
                // header is marked as already added and none is shown, since every row would be
                // today anyway.
                localCalendar.setTime(hforecasts.get(itemsToShow - 1).getValidDateUtc());
                todayTitleAdded = todayInt == localCalendar.get(Calendar.DAY_OF_YEAR);
            }

            // One SunRiseSet collects the sunrise and sunset of all daily forecasts and is shared
            // by every row.
            final SunRiseSet rs = new SunRiseSet();
            for(DailyForecast dforecast : weatherInfo.getDailyForecasts().values()) {
                rs.add(dforecast.getSunriseUtc(), dforecast.getSunsetUtc());
            }

            final PrecipitationForecast ptypeForecast = weatherInfo.getPrecipitationForecast();
            for(HourlyForecast hforecast : hforecasts) {
                final Date hDate = hforecast.getValidDateUtc();
                if (hDate == null) {
                    continue;
                }
                // Forecasts already in the past are skipped and do not count toward the hour
                // limit.
                if (nowDate.after(hDate)) {
                    continue;
                }
                PrecipitationEvent[] ptypeEvents = null;
                if(ptypeForecast != null) {
                    ptypeEvents = ptypeForecast.getEventsFor(hDate);
                }

                localCalendar.setTime(hDate);
                int hDay = localCalendar.get(Calendar.DAY_OF_YEAR);
                // A header entry is added just before the first hour of today, of tomorrow and of
                // each later day, and is followed by the hour row itself. At 20:00 today, for
                // example, the list reads today header, today's hours, tomorrow header, tomorrow's
                // hours.
                if (todayInt == hDay) {
                   if (!todayTitleAdded) {
                       mHourlyData.add(new HourlyItem(hforecast, R.string.today_date_pattern_text, ptypeEvents, rs));
                       todayTitleAdded = true;
                   }
                } else if (tomorrowInt == hDay) {
                    if (!tomorrowTitleAdded) {
                        mHourlyData.add(new HourlyItem(hforecast, R.string.tomorrow_date_pattern_text, ptypeEvents, rs));
                        tomorrowTitleAdded = true;
                    }

                } else if (lastAddedDate != hDay) {
                    lastAddedDate = hDay;
                    mHourlyData.add(new HourlyItem(hforecast, R.string.hourly_date_headline, ptypeEvents, rs));
                }
                // Hour rows carry -1 instead of a header string id.
                mHourlyData.add(new HourlyItem(hforecast, -1, ptypeEvents, rs));

                // stop once the configured number of upcoming hours has been added
                if(++count >= mNumberOfHours) {
                    break;
                }
            }
            mItemsAdapter.notifyDataSetChanged();
        } else {
            // Without hourly forecasts the adapter falls back to the base class reset.
            reset();
        }
    }

    /**
     * Formats the UTC date in the forecast time zone with the hourly date pattern, then passes it
     * as the argument of the given string resource, such as the today or tomorrow text.
     */
    private String formatUtcDateToLocal(final Date utcDate, final int format) {
        final String localDate = mTzDateFmt.format(utcDate);
        final Resources resources = mWsiApp.getResources();
        return String.format(resources.getString(format), localDate);
    }

    private void populateHourlyRowView(HourlyItem hourlyItem, final View rowView) {
        // Header entries are skipped here because they are drawn by getHourlyHeaderView instead.
        if (!hourlyItem.isHeaderItem()) {
            final HourlyWeatherHourAdapter viewAdapter = new HourlyWeatherHourAdapter(rowView, mSkinSettings);
            viewAdapter.updateWithData(hourlyItem, mSettingsManager, mForecastTimeZone, mLayoutInflater);
        }
    }

    /**
     * A new header view is inflated on every call and its text comes from the entry's forecast
     * time and header string id.
     */
    private View getHourlyHeaderView(final HourlyItem hourlyItem) {
        final TextView headerView = (TextView) mLayoutInflater.inflate(HEADER_LAYOUT, null, false);
        final Date utcDate = hourlyItem.mHourlyForecast.getValidDateUtc();
        headerView.setText(formatUtcDateToLocal(utcDate, hourlyItem.mHeaderId));

        return headerView;
    }
}
