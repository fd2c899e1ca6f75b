package com.belronor.android.framework.app.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.framework.utils.WSIAppComponentsProvider;

/**
 * Base of the app's screens: inflates the screen's layout and hands it to
 * {@link #initializeContent}; the app and the hosting activity's components are at hand once
 * attached.
 */
public abstract class WSIAppFragment extends Fragment implements Handler.Callback {

    /**
     * Simple name of the runtime subclass, e.g. "MapFragment" for a MapFragment.
     */
    protected final String mTag = getClass().getSimpleName();
    protected WSIApp mWsiApp;
    protected WSIAppComponentsProvider mComponentsProvider;
    protected View mFragmentView;
    /** Hands the messages sent to it to {@link #handleMessage} on the main thread. */
    protected final Handler mUiThreadHandler = new Handler(Looper.getMainLooper(), this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The application must be a WSIApp and the activity must implement
        // WSIAppComponentsProvider; otherwise attaching fails with a ClassCastException.
        mWsiApp = (WSIApp) activity.getApplicationContext();
        mComponentsProvider = (WSIAppComponentsProvider) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // State is restored first, so the dialog builders and the views are set up with the
        // restored values.
        onRestoreInstanceState(savedInstanceState);
        initDialogBuilders();
        // false: the container gives only layout params; the fragment manager adds the view
        // itself.
        mFragmentView = inflater.inflate(getLayout(), container, false);
        initializeContent(inflater, mFragmentView);
        View backgroundView = mFragmentView.findViewById(getViewForBackground());
        // The background is set only when the view is found and a drawable is given.
        if (backgroundView != null && getBackgroundDrawableResID() != 0) {
            backgroundView.setBackgroundResource(getBackgroundDrawableResID());
        }
        return mFragmentView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Show runs after the base start, and hide runs before the base stop, so the two mirror
        // each other.
        doPerformShow();
    }

    @Override
    public void onStop() {
        doPerformHide();
        super.onStop();
    }

    /**
     * Takes back the state saved in onSaveInstanceState, before the dialogs and the views are set
     * up; null on a first start.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Registers the screen's dialogs with the navigator.
     */
    protected void initDialogBuilders() {
    }

    /**
     * Sets up the screen's views.
     */
    protected void initializeContent(LayoutInflater inflater, View contentView) {
    }

    /**
     * Called when the screen comes into view, before its own start.
     */
    protected void doPerformShow() {
    }

    /**
     * Called when the screen leaves the view, after its own stop.
     */
    protected void doPerformHide() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        // By default every message is left unhandled.
        return false;
    }

    /**
     * The id of the view that takes the screen's background drawable; 0 for none.
     */
    protected int getViewForBackground() {
        return 0;
    }

    /**
     * The screen's background drawable; 0 for none.
     */
    public int getBackgroundDrawableResID() {
        return 0;
    }

    /**
     * Whether back goes through {@link #popInternalBackStack} first.
     */
    public boolean hasInternalBackStack() {
        return false;
    }

    /**
     * Goes back within the screen, or fills the result for the screen below; true when back was
     * handled here.
     */
    public boolean popInternalBackStack(Bundle result) {
        return false;
    }

    /**
     * The animation the screen comes in with, or 0 for none.
     */
    public int getEnterAnimation() {
        return 0;
    }

    /**
     * The animation the screen leaves with, or 0 for none.
     */
    public int getExitAnimation() {
        return 0;
    }

    /**
     * The layout resource that onCreateView inflates.
     */
    protected abstract int getLayout();

    protected abstract DestinationEndPoint getScreenId();
}
