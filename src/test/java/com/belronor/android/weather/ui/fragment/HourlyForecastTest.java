/*
 * Robolectric tests of the hourly forecast screen, using the activity and local server set up by
 * ScreenTest, with the first stationary location made current. openHourly navigates to the screen
 * and waits until the expandable list has groups. Each group is either a TextView day header or an
 * hour row, and both are inspected through views the adapter builds. Expected times are formatted
 * in America/New_York so they match what the screen shows for the location. The tests cover units
 * and day headers, clearing rows when a reload fails, headlines bound to an hour that expand one
 * at a time, and unbound headlines shown in the app bar.
 */
package com.belronor.android.weather.ui.fragment;

import static org.junit.Assert.*;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.headlines.HeadlinesManager;
import com.belronor.android.framework.app.headlines.HeadlinesUpdatesListener;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.map.settings.measurementunits.SpeedUnit;
import com.belronor.android.framework.map.settings.measurementunits.TemperatureUnit;
import com.belronor.android.framework.map.settings.measurementunits.WSIMapMeasurementUnitsSettings;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.ScreenTest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class HourlyForecastTest extends ScreenTest {
    /**
     * format() uses this zone, so expected strings follow the location's clock rather than the JVM
     * default zone.
     */
    private static final TimeZone BOSTON = TimeZone.getTimeZone("America/New_York");
    private ExpandableListView mList;

    @Before
    public void setCurrentLocation() {
        WSIAppLocationsSettings locations = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        locations.setStationaryLocationAsCurrent(locations.getStationaryLocations().iterator().next());
    }

    private void openHourly() throws InterruptedException {
        mActivity.getNavigator().navigateTo(DestinationEndPoint.HOURLY, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        idle();
        mList = (ExpandableListView) mActivity.findViewById(R.id.forecast_list);
        await(() -> mList.getExpandableListAdapter().getGroupCount() > 0);
    }

    private View row(int group) {
        // The group view is built fresh by the adapter, with no view to reuse, so rows can be read
        // without the list laying them out.
        return mList.getExpandableListAdapter().getGroupView(group, false, null, mList);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(BOSTON);
        return format.format(time);
    }

    @Test
    public void hourlyForecastShowsTheComingHoursUnderDayHeadersInTheLocationsTimeZoneAndUnits() throws Exception {
        WSIMapMeasurementUnitsSettings units = mApp.getSettingsManager().getSettings(WSIMapMeasurementUnitsSettings.class);
        units.setCurrentTemperatureUnits(TemperatureUnit.C);
        units.setCurrentSpeedUnits(SpeedUnit.KPH);
        // Start of the next whole hour in epoch ms, taken before the screen opens. For example,
        // 10:20 gives floor(now / 3600000) + 1 hours, which is 11:00. New York's offset is a whole
        // number of hours, so the boundary is the same there.
        long nextHour = (System.currentTimeMillis() / 3600000 + 1) * 3600000;
        openHourly();

        ExpandableListAdapter adapter = mList.getExpandableListAdapter();
        List<String> headers = new ArrayList<String>();
        int hours = 0;
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            View row = row(group);
            if (row instanceof TextView) {
                headers.add(((TextView) row).getText().toString());
            } else if (hours++ == 0) {
                assertEquals(1, group);
                assertEquals(format("h a", nextHour), text(row, R.id.hourly_time));
                assertTrue(text(row, R.id.hourly_temperature).matches("-?\\d+°C"));
                assertTrue(text(row, R.id.hourly_wind).matches("\\d+ km/h"));
            }
        }
        // 96 hour rows are four days of hours.
        assertEquals(96, hours);
        Calendar day = Calendar.getInstance(BOSTON);
        String today = format("EEEE, MMMM d", day.getTimeInMillis());
        day.add(Calendar.DAY_OF_YEAR, 1);
        String tomorrow = format("EEEE, MMMM d", day.getTimeInMillis());
        day.add(Calendar.DAY_OF_YEAR, 1);
        String after = format("EEEE, MMMM d", day.getTimeInMillis());
        // "D" is the day of the year. If the next hour still falls on today, the first header is
        // "Today, …"; if the test runs at 23:30, the next hour is tomorrow and the header is
        // "Tomorrow, …".
        assertEquals(format("D", nextHour).equals(format("D", System.currentTimeMillis())) ? "Today, " + today
                : "Tomorrow, " + tomorrow, headers.get(0));
        assertTrue(headers.contains("Tomorrow, " + tomorrow));
        // The day after tomorrow is shown with no prefix.
        assertTrue(headers.contains(after));
    }

    @Test
    public void aFailedLoadShowsNoStaleRows() throws Exception {
        openHourly();
        // With the server stopped, the forced update fails, and the list must empty instead of
        // keeping the old rows.
        mServer.stop();
        mApp.getWeatherDataProvider().update();
        await(() -> mList.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    public void boundHeadlinesSitOnTheirHourAndExpandOneAtATime() throws Exception {
        // Start of the current hour, used as the base for the bound headlines' hours.
        long hour = System.currentTimeMillis() / 3600000 * 3600000;
        openHourly();
        final ExpandableListAdapter adapter = mList.getExpandableListAdapter();
        List<Integer> withHeadlines = new ArrayList<Integer>();
        await(() -> {
            // The list may be rebuilt between polls, so the collection starts empty on each pass;
            // the wait ends once exactly two groups have children.
            withHeadlines.clear();
            for (int group = 0; group < adapter.getGroupCount(); group++) {
                if (adapter.getChildrenCount(group) > 0) {
                    withHeadlines.add(group);
                }
            }
            return withHeadlines.size() == 2;
        });
        int storm = withHeadlines.get(0);
        int gusts = withHeadlines.get(1);
        assertEquals(format("h a", hour + 3 * 3600000), text(row(storm), R.id.hourly_time));
        // bound at half past its hour
        assertEquals(format("h a", hour + 5 * 3600000), text(row(gusts), R.id.hourly_time));

        // A click needs a flat list position, which is converted from the group's packed position.
        mList.performItemClick(null, mList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(storm)), 0);
        idle();
        assertTrue(mList.isGroupExpanded(storm));
        mList.performItemClick(null, mList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(gusts)), 0);
        idle();
        // Expanding the gusts hour collapses the storm hour, so at most one group is open at a
        // time.
        assertFalse(mList.isGroupExpanded(storm));
        assertTrue(mList.isGroupExpanded(gusts));

        ViewPager pager = (ViewPager) row(storm).findViewById(R.id.weather_details_item_with_headlines_viewpager);
        // instantiateItem builds page 0 directly, so its view exists without the pager laying it
        // out.
        View page = (View) pager.getAdapter().instantiateItem(pager, 0);
        assertEquals("Thunderstorms this afternoon", text(page, R.id.headline_item_title));
        page.performClick();
        idle();
        assertEquals(DestinationEndPoint.HEADLINE_MAP, mActivity.getNavigator().getCurrentDestination());
    }

    @Test
    public void otherHeadlinesShowInTheBarWithDotsOpenTheirScreensAndTheBarComesBack() throws Exception {
        openHourly();
        View appBar = mActivity.findViewById(R.id.app_bar);
        final ViewPager pager = (ViewPager) appBar.findViewById(R.id.weather_details_item_with_headlines_viewpager);
        // The app bar's pager shows the unbound headlines; the wait ends when both have arrived.
        await(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        View dots = appBar.findViewById(R.id.weather_details_item_with_headlines_page_indicator);
        assertEquals(View.VISIBLE, dots.getVisibility());

        // The page-indicator dots open the first headline's screen, and page 1 opens the second
        // headline's screen.
        dots.performClick();
        idle();
        assertEquals(DestinationEndPoint.VIDEO_HEADLINE, mActivity.getNavigator().getCurrentDestination());
        mActivity.getNavigator().popBackStack();
        idle();
        ((View) pager.getAdapter().instantiateItem(pager, 1)).performClick();
        idle();
        assertEquals(DestinationEndPoint.MULTI_GRAPHIC_HEADLINE, mActivity.getNavigator().getCurrentDestination());
        mActivity.getNavigator().popBackStack();
        idle();
        // The app bar is looked up again after returning, since the screen's views may have been
        // recreated.
        appBar = mActivity.findViewById(R.id.app_bar);

        HeadlinesManager headlines = mApp.getHeadlinesManager();
        final List<HeadlineItem> all = new ArrayList<HeadlineItem>();
        // Only items delivered during registration are captured, since the listener is removed on
        // the next line.
        HeadlinesUpdatesListener capture = (location, items) -> all.addAll(items);
        headlines.registerHeadlinesUpdatesListener(capture);
        headlines.unregisterHeadlinesUpdatesListener(capture);
        for (HeadlineItem headline : all) {
            // Only unbound headlines are dismissed. Once the bound ones are all that remain on
            // their hours, the app bar is GONE.
            if (!headline.isBoundToDateAndTime()) {
                headlines.dismissHeadline(headline);
            }
        }
        idle();
        assertEquals(View.GONE, appBar.getVisibility());
        // Revealing the dismissed headlines brings the app bar back with both pages.
        headlines.revealDismissedHeadlines();
        idle();
        assertEquals(View.VISIBLE, appBar.getVisibility());
        assertEquals(2, ((ViewPager) appBar.findViewById(R.id.weather_details_item_with_headlines_viewpager))
                .getAdapter().getCount());
    }
}
