/*
 * Tests how the app starts, the first-run screens, the drawer and navigation bar, dialogs tied to
 * screens, and results returned through the back stack, all under Robolectric. The start helper
 * builds SplashScreen, follows the activity it launches and idles the main looper; ScreenTest and
 * StartCommand reuse it. Settings such as the privacy-policy flag live in the application, so
 * within one test they carry over to each later start. A search of the Navigator's log shows
 * whether a navigation to a destination without a screen was attempted.
 */
package com.belronor.android.weather.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.dialogs.AlertDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.WarningDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.drawer.NavigationDrawerItem;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MasterActivityTest {

    private final WSIApp mApp = (WSIApp) RuntimeEnvironment.getApplication();
    /**
     * Flags read by the start-up flow. Setting them before start() chooses the first screen.
     */
    private final WSIAppUiSettings mUiSettings = mApp.getSettingsManager().getSettings(WSIAppUiSettings.class);

    /** Starts the app as the launcher does: SplashScreen, then the activity it opens. */
    public static MasterActivity start() {
        // setup() runs the splash through its lifecycle. Afterwards the splash must have started
        // MasterActivity and be finishing.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MasterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Built from the splash's own intent so that whatever it passed on reaches MasterActivity.
        // Idling runs the work posted during start-up.
        MasterActivity activity = Robolectric.buildActivity(MasterActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * True only if the Navigator logged that it had no screen for that destination, which means a
     * navigation to it was attempted.
     */
    private static boolean triedToOpen(DestinationEndPoint destination) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Navigator")) {
            if (item.msg.equals("navigateTo :: no screen for " + destination)) {
                return true;
            }
        }
        return false;
    }

    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstRunShowsThePrivacyPolicyAndAgreeingMovesOn() {
        // A first run opens the privacy policy, loaded from the bundled asset, in the root area
        // without ads and bars. Its view sits two levels below that container.
        MasterActivity activity = start();
        assertEquals(DestinationEndPoint.PRIVACY_POLICY, activity.getNavigator().getCurrentDestination());
        View policy = activity.findViewById(R.id.privacy_policy_web_view);
        assertEquals(R.id.application_root_view_content_without_ads_and_bars, ((View) policy.getParent().getParent()).getId());
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((android.webkit.WebView) policy).getLastLoadedUrl());

        // Agreeing stores the flag and moves to FUE_LOCATIONS without any attempt to open HOME.
        // Back from there finishes the activity.
        click(activity.findViewById(R.id.privacy_policy_i_agree_button_holder));
        assertTrue(mUiSettings.isPrivacyPolicyAgreed());
        assertEquals(DestinationEndPoint.FUE_LOCATIONS, activity.getNavigator().getCurrentDestination());
        assertFalse(triedToOpen(DestinationEndPoint.HOME));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterRunsOpenTheWelcomePageOnceThenTheFirstUseFlowThenHome() {
        // After agreement the welcome page is shown, and continuing leads to FUE_LOCATIONS. The
        // next start goes straight there, so the welcome page appears only once. A start opens
        // HOME only after the first-use flag is set.
        mUiSettings.setPrivacyPolicyAgreed();
        MasterActivity activity = start();
        assertEquals(DestinationEndPoint.WELCOME_PAGE, activity.getNavigator().getCurrentDestination());
        click(activity.findViewById(R.id.continue_button_holder));
        assertEquals(DestinationEndPoint.FUE_LOCATIONS, activity.getNavigator().getCurrentDestination());

        activity = start();
        assertEquals(DestinationEndPoint.FUE_LOCATIONS, activity.getNavigator().getCurrentDestination());

        mUiSettings.setFirstUserExperienceFlowPassed();
        activity = start();
        assertEquals(DestinationEndPoint.HOME, activity.getNavigator().getCurrentDestination());
    }

    @Test
    public void drawerListsItsItemsAndEachLeadsWhereItSays() {
        MasterActivity activity = start();
        ViewGroup menuButtonHolder = (ViewGroup) activity.findViewById(R.id.application_root_view_menu_button_holder);
        // The drawer opens from the first child of the menu button holder. Each row's title is
        // read by asking the adapter to build that row's view.
        click(menuButtonHolder.getChildAt(0));
        ListView list = (ListView) activity.findViewById(R.id.navigation_drawer_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.drawer_item_title)).getText().toString());
        }
        assertEquals(java.util.Arrays.asList("Locations", "Settings", "Feedback", "Console"), names);

        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DestinationEndPoint.LOCATIONS, activity.getNavigator().getCurrentDestination());
        list.performItemClick(null, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DestinationEndPoint.SETTINGS_OTHER, activity.getNavigator().getCurrentDestination());
        // Feedback starts a chooser wrapping a SENDTO mail intent instead of navigating. Console
        // shows an alert dialog whose message names the package.
        list.performItemClick(null, 2, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:feedback@example.com", email.getDataString());
        list.performItemClick(null, 3, 0);
        AlertDialog console = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(console).getMessage().toString().contains("Package: com.kxtx.android.weather"));
    }

    @Test
    public void photoThemeListsThePagesAndHelpInItsDrawer() {
        MasterActivity activity = start();
        // A PHOTO-theme root view is built only for its drawer. Its items are listed by
        // destination name, INVALID included.
        View photo = UITheme.PHOTO.createRootView(activity, mApp, activity);
        ListView list = (ListView) photo.findViewById(R.id.navigation_drawer_list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((NavigationDrawerItem) list.getAdapter().getItem(i)).getDestinationEndPoint().name());
        }
        assertEquals(java.util.Arrays.asList("HOME", "HOURLY", "MAP", "INVALID", "LOCATIONS", "SETTINGS_OTHER",
                "FEEDBACK", "HELP", "CONSOLE"), names);
        // Picking MAP changes the destination without idling. HELP at index 7 loads the help
        // asset, and back then returns to MAP beneath it.
        list.performItemClick(null, 2, 0);
        assertEquals(DestinationEndPoint.MAP, activity.getNavigator().getCurrentDestination());
        list.performItemClick(null, 7, 0);
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView help = (android.webkit.WebView) activity.findViewById(R.id.help_web_view);
        assertEquals("file:///android_asset/help.html", shadowOf(help).getLastLoadedUrl());
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DestinationEndPoint.MAP, activity.getNavigator().getCurrentDestination());
    }

    @Test
    public void navigationBarOpensTheChosenPage() {
        MasterActivity activity = start();
        // The page buttons are the first child of control bar holder 2. The button at index 1
        // reads "Hourly", and clicking it navigates and marks it selected.
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.application_root_view_control_bar_holder_2)).getChildAt(0);
        assertEquals("Hourly", ((TextView) pages.getChildAt(1)).getText().toString());
        click(pages.getChildAt(1));
        assertEquals(DestinationEndPoint.HOURLY, activity.getNavigator().getCurrentDestination());
        assertTrue(pages.getChildAt(1).isSelected());
    }

    @Test
    public void dialogsAreShownByIdForTheCurrentScreen() {
        MasterActivity activity = start();
        final Navigator navigator = activity.getNavigator();
        // A one-element array lets the anonymous listener count clicks, because captured locals
        // must be effectively final.
        final int[] clicks = new int[1];
        AlertDialogFragmentBuilder alert = DialogBuildersFactory.createAlertDialogFragmentBuilder(activity, navigator, 1);
        alert.setTitle("Retry?");
        alert.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        // Dialog 1 belongs to PRIVACY_POLICY, the current screen, and dialog 2 to HOME, so only
        // dialog 1 can be shown.
        navigator.addDialogBuilder(alert, 1, DestinationEndPoint.PRIVACY_POLICY);
        navigator.addDialogBuilder(DialogBuildersFactory.createAlertDialogFragmentBuilder(activity, navigator, 2), 2,
                DestinationEndPoint.HOME);
        assertFalse(navigator.showDialog(2));
        assertTrue(navigator.showDialog(1));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = (AlertDialog) navigator.getDialog(1).getDialog();
        assertTrue(shown.isShowing());
        // The positive button runs the listener once and closes the dialog, and the navigator
        // drops it.
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks[0]);
        assertFalse(shown.isShowing());
        assertNull(navigator.getDialog(1));

        WarningDialogFragmentBuilder warning = DialogBuildersFactory.createWarningDialogFragmentBuilder(activity, navigator, 3);
        // The checkbox listener toggles the dialog's own CheckedTextView, so one click leaves it
        // checked. dismissDialog then hides it.
        warning.setCheckBoxListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigator.getDialog(3).asWarningDialogFragment().getCheckedTextView().toggle();
            }
        });
        navigator.addDialogBuilder(warning, 3, DestinationEndPoint.PRIVACY_POLICY);
        navigator.showDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        CheckedTextView dontShow = navigator.getDialog(3).asWarningDialogFragment().getCheckedTextView();
        dontShow.performClick();
        assertTrue(dontShow.isChecked());
        navigator.dismissDialog(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dontShow.isShown());
    }

    @Test
    public void backReturnsTheResultToTheScreenBelow() {
        MasterActivity activity = start();
        Navigator navigator = activity.getNavigator();
        final List<DestinationEndPoint> told = new ArrayList<DestinationEndPoint>();
        // The listener records each destination it is told about.
        navigator.registerNavigationListener(new Navigator.OnNavigationListener() {
            @Override
            public void onNavigation(DestinationEndPoint destinationEndPoint) {
                told.add(destinationEndPoint);
            }
        });
        // With WELCOME_PAGE open, the privacy policy's view is gone from the window, though its
        // fragment stays.
        assertTrue(navigator.navigateTo(DestinationEndPoint.WELCOME_PAGE, null, Navigator.NavigationAction.CLICK_VIA_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DestinationEndPoint.WELCOME_PAGE, navigator.getCurrentDestination());
        assertNull(activity.findViewById(R.id.privacy_policy_web_view));

        Bundle result = new Bundle();
        result.putInt("screen_result", 1002);
        // Popping with a bundle writes screen_result 1002 into the PRIVACY_POLICY fragment's
        // arguments, brings back its view and removes WELCOME_PAGE. The listener was told only of
        // PRIVACY_POLICY, not of the earlier navigateTo.
        assertTrue(navigator.popBackStack(result));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment policy = activity.getSupportFragmentManager().findFragmentByTag("PRIVACY_POLICY");
        assertEquals(1002, policy.getArguments().getInt("screen_result"));
        assertEquals(java.util.Arrays.asList(DestinationEndPoint.PRIVACY_POLICY), told);
        assertNotNull(activity.findViewById(R.id.privacy_policy_web_view));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("WELCOME_PAGE"));

        // Back on the bottom screen finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
