package com.belronor.android.framework.app.ui.navigation;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.util.SparseArray;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.ApplicationRootView;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.WSIDialogFragment;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Opens the screen of a destination, made by the UI theme, in the root view's container for it,
 * and keeps the screens below it for going back. HOME, the first-use flow's first screen
 * (FUE_LOCATIONS) and a start-up navigation begin a new history. Screens register their dialogs
 * here under an id; a dialog shown by id is the current screen's.
 */
public class Navigator {

    /**
     * How a navigation was started.
     */
    public enum NavigationAction {
        STARTUP,
        FUE,
        CLICK_VIA_MENU,
        CLICK_VIA_MAP,
        OPEN_VIA_PAGE,
        OPEN_VIA_BACKPRESS
    }

    /**
     * Told which destination is shown after going back.
     */
    public interface OnNavigationListener {
        void onNavigation(DestinationEndPoint destinationEndPoint);
    }

    private static final String TAG = Navigator.class.getSimpleName();

    private final WSIApp mWsiApp;
    private final FragmentManager mFragmentManager;
    private final ApplicationRootView mRootView;
    /**
     * The last element is the screen shown. Each screen below it is detached, not removed, so it
     * can be attached again on going back.
     */
    private final List<Screen> mBackStack = new ArrayList<Screen>();
    /**
     * Copy-on-write, so a listener may unregister while listeners are being told of a navigation.
     */
    private final List<OnNavigationListener> mNavigationListeners = new CopyOnWriteArrayList<OnNavigationListener>();
    private final Map<DestinationEndPoint, SparseArray<DialogFragmentBuilder>> mDialogBuilders =
            new HashMap<DestinationEndPoint, SparseArray<DialogFragmentBuilder>>();
    /**
     * An entry goes when its dialog is dismissed here or reports through onDialogDismissed that it
     * closed.
     */
    private final SparseArray<WSIDialogFragment> mShownDialogs = new SparseArray<WSIDialogFragment>();

    public Navigator(FragmentActivity activity, ApplicationRootView rootView) {
        // The application context must be a WSIApp, or this cast throws.
        mWsiApp = (WSIApp) activity.getApplicationContext();
        mFragmentManager = activity.getSupportFragmentManager();
        mRootView = rootView;
    }

    /**
     * Opens the screen of a destination; false when the theme has none for it.
     */
    public boolean navigateTo(DestinationEndPoint destinationEndPoint, Bundle arguments, NavigationAction action) {
        WSIAppFragment fragment = mWsiApp.getSettingsManager().getSettings(WSIAppUiSettings.class)
                .getUITheme().createScreenFragment(destinationEndPoint);
        if (fragment == null) {
            Log.w(TAG, "navigateTo :: no screen for " + destinationEndPoint);
            return false;
        }
        // Every screen gets a Bundle, so popBackStack can put a result into its arguments without
        // a null check.
        fragment.setArguments(arguments != null ? arguments : new Bundle());

        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Only the incoming screen animates; the screen beneath is detached without an animation.
        transaction.setCustomAnimations(fragment.getEnterAnimation(), 0);
        Screen current = getCurrentScreen();
        // These start a new history: every kept screen is removed, not just detached.
        if (destinationEndPoint == DestinationEndPoint.HOME || destinationEndPoint == DestinationEndPoint.FUE_LOCATIONS
                || action == NavigationAction.STARTUP) {
            for (Screen screen : mBackStack) {
                transaction.remove(screen.mFragment);
            }
            mBackStack.clear();
        } else if (current != null) {
            // Detaching keeps the fragment in the manager while its view goes; popBackStack
            // attaches it again.
            transaction.detach(current.mFragment);
        }
        mBackStack.add(new Screen(destinationEndPoint, fragment));
        // The tag is the destination's name, and the container is the root view's container for
        // that destination.
        transaction.add(mRootView.getViewForExternalScreen(destinationEndPoint), fragment, destinationEndPoint.name());
        // No navigation listeners are passed here: they are told only after going back.
        commit(transaction, destinationEndPoint, null);
        mWsiApp.getAnalyticsProvider().onPageOpen(destinationEndPoint, action);
        return true;
    }

    /**
     * Goes back one screen; false when there is none below.
     */
    public boolean popBackStack() {
        // Passes an empty result, so the screen below still gets its arguments merged.
        return popBackStack(new Bundle());
    }

    /**
     * Goes back one screen and hands the result to it: it is put into that screen's arguments and
     * the navigation listeners are told once the screen is shown. A screen with an internal back
     * stack goes back within itself, or adds to the result, first.
     */
    public boolean popBackStack(Bundle result) {
        Screen top = getCurrentScreen();
        if (top != null && top.mFragment.hasInternalBackStack()) {
            // The internal back stack always gets a bundle to add to, even when the caller passed
            // null.
            if (result == null) {
                result = new Bundle();
            }
            if (top.mFragment.popInternalBackStack(result)) {
                return true;
            }
        }
        // The only screen is never popped, so going back never leaves the history empty.
        if (mBackStack.size() < 2) {
            return false;
        }
        Screen current = mBackStack.remove(mBackStack.size() - 1);
        Screen previous = getCurrentScreen();
        if (result != null) {
            // This relies on navigateTo having set arguments on every screen.
            previous.mFragment.getArguments().putAll(result);
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Only the leaving screen animates, on its way out.
        transaction.setCustomAnimations(0, current.mFragment.getExitAnimation());
        transaction.remove(current.mFragment);
        transaction.attach(previous.mFragment);
        // The listeners run from the runOnCommit callback, once the previous screen is attached
        // again.
        commit(transaction, previous.mDestination, mNavigationListeners);
        return true;
    }

    public DestinationEndPoint getCurrentDestination() {
        Screen current = getCurrentScreen();
        // INVALID before the first navigation, so showDialog then finds only builders registered
        // for INVALID.
        return current == null ? DestinationEndPoint.INVALID : current.mDestination;
    }

    public void registerNavigationListener(OnNavigationListener listener) {
        mNavigationListeners.add(listener);
    }

    public void unregisterNavigationListener(OnNavigationListener listener) {
        mNavigationListeners.remove(listener);
    }

    public void addDialogBuilder(DialogFragmentBuilder builder, int dialogId, DestinationEndPoint destinationEndPoint) {
        SparseArray<DialogFragmentBuilder> builders = mDialogBuilders.get(destinationEndPoint);
        if (builders == null) {
            builders = new SparseArray<DialogFragmentBuilder>();
            mDialogBuilders.put(destinationEndPoint, builders);
        }
        // A later builder for the same id and destination replaces the earlier one.
        builders.put(dialogId, builder);
    }

    public DialogFragmentBuilder getBuilder(int dialogId, DestinationEndPoint destinationEndPoint) {
        SparseArray<DialogFragmentBuilder> builders = mDialogBuilders.get(destinationEndPoint);
        return builders == null ? null : builders.get(dialogId);
    }

    /**
     * Shows the current screen's dialog of that id; false when the screen registered none.
     */
    public boolean showDialog(int dialogId) {
        DialogFragmentBuilder builder = getBuilder(dialogId, getCurrentDestination());
        if (builder == null) {
            Log.w(TAG, "showDialog :: no dialog " + dialogId + " for " + getCurrentDestination());
            return false;
        }
        // A dialog already shown under this id is closed first, so an id holds at most one shown
        // dialog.
        dismissDialog(dialogId);
        WSIDialogFragment dialog = builder.createDialogFragment();
        mShownDialogs.put(dialogId, dialog);
        dialog.show(mFragmentManager, "dialog_" + dialogId);
        return true;
    }

    /**
     * The dialog of that id while it is shown, else null.
     */
    public WSIDialogFragment getDialog(int dialogId) {
        return mShownDialogs.get(dialogId);
    }

    public void dismissDialog(int dialogId) {
        WSIDialogFragment dialog = mShownDialogs.get(dialogId);
        if (dialog != null) {
            mShownDialogs.remove(dialogId);
            // Allows state loss, like the commits here, so dismissing is not refused after the
            // activity has saved its state.
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Called by a dialog when it closes.
     */
    public void onDialogDismissed(int dialogId, WSIDialogFragment dialog) {
        // Identity check: a late callback from a dialog that showDialog has replaced must not drop
        // the new one.
        if (mShownDialogs.get(dialogId) == dialog) {
            mShownDialogs.remove(dialogId);
        }
    }

    private Screen getCurrentScreen() {
        return mBackStack.isEmpty() ? null : mBackStack.get(mBackStack.size() - 1);
    }

    private void commit(FragmentTransaction transaction, final DestinationEndPoint shown,
                        final List<OnNavigationListener> listeners) {
        // Runs once the transaction has been carried out, so the root view and the listeners see
        // the screen in place.
        transaction.runOnCommit(new Runnable() {
            @Override
            public void run() {
                mRootView.onDestinationShown(shown);
                if (listeners != null) {
                    for (OnNavigationListener listener : listeners) {
                        listener.onNavigation(shown);
                    }
                }
            }
        });
        // Not refused after the activity has saved its state, though such a change can be lost if
        // the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * A screen in the history and the destination it shows.
     */
    private static class Screen {
        final DestinationEndPoint mDestination;
        final WSIAppFragment mFragment;

        Screen(DestinationEndPoint destination, WSIAppFragment fragment) {
            mDestination = destination;
            mFragment = fragment;
        }
    }
}
