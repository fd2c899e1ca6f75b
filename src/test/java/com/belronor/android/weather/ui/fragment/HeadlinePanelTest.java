/*
 * Robolectric test of the headline panel on the hourly screen under the photo theme. Setup starts
 * its own local server, forces the theme through reflection, starts MasterActivity, and waits for
 * four headline rows. drag synthesises a gesture of one down event, five moves and one up event,
 * then advances the main looper. The test uses it to expand and collapse the panel, swipe a row
 * open to its hide button, and fling the remaining rows away. The badge colour and visibility are
 * checked as rows go, and tapping the reveal banner brings all four rows back.
 */
package com.belronor.android.weather.ui.fragment;

import static com.belronor.android.weather.ui.ScreenTest.await;
import static com.belronor.android.weather.ui.ScreenTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.ExpandablePanel;
import com.belronor.android.framework.app.ui.widget.HeadlineBadge;
import com.belronor.android.framework.app.ui.widget.SwipeLayout;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;
import com.belronor.android.weather.ui.MasterActivityTest;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HeadlinePanelTest {
    /**
     * The Robolectric application, cast so that its settings manager can be reached.
     */
    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    private StandInServer mServer;
    private MasterActivity mActivity;
    private ViewGroup mRows;

    @Before
    public void startApp() throws Exception {
        mServer = StandInServer.start();
        // commit() writes synchronously, so the server URL is stored before the activity starts
        // and requests data.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putString("services_url", mServer.getUrl() + "/").commit();
        // the photo theme's root view shows the headline badge
        WSIAppUiSettings ui = mApp.getSettingsManager().getSettings(WSIAppUiSettings.class);
        // The private theme field is set directly, and this must happen before start() so the root
        // view is built for the photo theme.
        Field theme = ui.getClass().getDeclaredField("mUITheme");
        theme.setAccessible(true);
        theme.set(ui, UITheme.PHOTO);
        mActivity = MasterActivityTest.start();
        WSIAppLocationsSettings locations = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class);
        // The first stationary location becomes current, so the headlines loaded are for that
        // location.
        locations.setStationaryLocationAsCurrent(locations.getStationaryLocations().iterator().next());
        mActivity.getNavigator().navigateTo(DestinationEndPoint.HOURLY, null, Navigator.NavigationAction.CLICK_VIA_MENU);
        mRows = (ViewGroup) mActivity.findViewById(R.id.headline_panel_content);
        // The panel is filled asynchronously; four rows means every headline has arrived.
        await(() -> mRows.getChildCount() == 4);
    }

    @After
    public void stopServer() {
        // The server is stopped after each test, so the next setup starts a fresh one.
        mServer.stop();
    }

    /**
     * Move i sits at fraction i/5 of both the distance and the time. For example, millis 300 from
     * y 20 to y 220 gives moves at 60, 120, 180, 240 and 300 ms, at y 60, 100, 140, 180 and 220.
     * The time offset uses long division, so 20 ms gives steps of 4 ms.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY, long millis) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis * i / 5, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + millis, MotionEvent.ACTION_UP, toX, toY, 0));
        // The 500 ms idle lets the settle or dismiss animation that the gesture starts run to its
        // end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private SwipeLayout firstRow() {
        // The row is looked up again on every call because hidden rows are removed and the next
        // one becomes child 0.
        return (SwipeLayout) mRows.getChildAt(0).findViewById(R.id.swipelayout);
    }

    @Test
    public void headlinePanelSwipesHidesFlingsDismissesRevealsAndOpensByDrag() throws Exception {
        HeadlineBadge badge = find(mActivity.findViewById(R.id.application_root_view_menu_button_holder));
        assertEquals(View.VISIBLE, badge.getVisibility());
        // While all four headlines are shown, the badge uses the priority background colour.
        assertEquals(mActivity.getResources().getColor(R.color.headline_badge_priority_bg_color),
                ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());

        ExpandablePanel panel = (ExpandablePanel) mActivity.findViewById(R.id.headline_panel);
        // A slow 200 px downward drag expands the panel, and the reverse drag collapses it.
        drag(panel, 100, 20, 100, 220, 300);
        assertTrue(panel.isExpanded());
        drag(panel, 100, 220, 100, 20, 300);
        assertFalse(panel.isExpanded());

        SwipeLayout row = firstRow();
        assertEquals("Thunderstorms this afternoon", ((TextView) row.findViewById(R.id.headline_item_title)).getText());
        int width = row.getWidth();
        assertTrue(width > 0);
        // A one-second right-to-left drag across nearly the full row width leaves the row open on
        // its buttons instead of dismissing it.
        drag(row, width - 10, 20, 10, 20, 1000);
        assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
        row.findViewById(R.id.btn_hide).performClick();
        idle();
        assertEquals(3, mRows.getChildCount());
        TextView banner = (TextView) mActivity.findViewById(R.id.headline_panel_reveal);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(mActivity.getString(R.string.headlines_hidden_one), banner.getText().toString());
        // After the first row is hidden, the badge falls back to the normal colour.
        assertEquals(mActivity.getResources().getColor(R.color.headline_badge_normal_bg_color),
                ((GradientDrawable) badge.getBackground()).getColor().getDefaultColor());

        // Each 20 ms left-to-right drag is a fast fling that removes the current first row, so the
        // count goes 2, 1, 0.
        for (int left = 3; left > 0; left--) {
            drag(firstRow(), 10, 20, width - 10, 20, 20);
            assertEquals(left - 1, mRows.getChildCount());
        }
        assertEquals("4 headlines hidden. Tap to show them.", banner.getText().toString());
        // With every headline hidden, the badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        banner.performClick();
        // The reveal animates, so the looper is advanced before the rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(4, mRows.getChildCount());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    /**
     * The search is depth-first in child order. It returns the first HeadlineBadge found, or null
     * when the subtree has none.
     */
    private static HeadlineBadge find(View view) {
        if (view instanceof HeadlineBadge) {
            return (HeadlineBadge) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HeadlineBadge badge = find(((ViewGroup) view).getChildAt(i));
                if (badge != null) {
                    return badge;
                }
            }
        }
        return null;
    }
}
