/*
 * Lets the user type a place name, searches for matching locations in the background and shows
 * them in a list; picking one opens the nickname screen. Text edits, the Enter key and the search
 * button all reach sendSearchLocationMessage, which replaces any still-queued MSG_LOCATION_SEARCH
 * on the UI handler. handleMessage then starts a fresh LocationSearchTask after cancelling an
 * unfinished one. The task's onPostExecute installs either a result adapter or the shared empty
 * adapter, and it dismisses the progress dialog registered under id 10006. When the navigator
 * reports this screen again with result 1002, onNavigation can store the chosen location as
 * current and pops back. The typed text survives onStop/onStart in mInputFieldValue.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.app.ui.dialogs.DialogBuildersFactory;
import com.belronor.android.framework.app.ui.dialogs.DialogFragmentBuilder;
import com.belronor.android.framework.app.ui.dialogs.ProgressDialogFragmentBuilder;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.framework.app.ui.widget.LocationSearchEditText;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

import java.util.List;

public class LocationSearchFragment extends WSIAppFragment implements Navigator.OnNavigationListener {

    /**
     * Handler message code for a pending search; removeMessages keys on it, so at most one queued
     * search string waits at a time.
     */
    private static final int MSG_LOCATION_SEARCH = 1001;
    /**
     * Milliseconds passed to postDelayed before the keyboard is raised after the view is built.
     */
    private static final int VIRTUAL_KEYBOARD_SHOW_DELAY = 300;

    /**
     * Read from the "location_extorter" argument in every onStart; left as it was when the
     * fragment has no arguments.
     */
    private DestinationEndPoint mLocationExtorter;

    private InputMethodManager mInputManager;
    private ListAdapter mEmptyLocationListAdapter;
    private LocationSearchEditText mSearchBox;
    private ListView mLocationListView;
    private ImageView mSearchButton;
    /**
     * Most recently started search; replaced by each searchLocation call and cancelled in onDetach
     * if not finished.
     */
    private LocationSearchTask mLocationSearchTask;
    /**
     * Text saved in onStop and restored in onStart; reset to "" by setSearchBox and onDestroyView,
     * so it only survives a stop/start without the view being rebuilt.
     */
    private String mInputFieldValue;
    /**
     * Records whether this code last showed or hid the keyboard, or whether the box was tapped;
     * back, list-touch and focus handling use it to decide whether to hide the keyboard.
     */
    private boolean mVirtualKeyboardOn;

    @Override
    public DestinationEndPoint getScreenId() {
        return DestinationEndPoint.LOCATION_SEARCH;
    }

    protected int getLayout() {
        return R.layout.location_search_view;
    }

    @Override
    protected void initDialogBuilders() {
        // Dialog id 10006 must match the id used by showProgressIndicatorDialog and
        // hideProgressIndicator.
        mComponentsProvider.getNavigator().addDialogBuilder(createProgressIndicatorDialogBuilder(), 10006, getScreenId());
    }

    @Override
    public void onStart() {
        super.onStart();

        // setText fires the text watcher, which queues a search, so restoring only a differing
        // value avoids starting a search for text already shown.
        if(!mSearchBox.getText().toString().equals(mInputFieldValue)) {
            mSearchBox.setText(mInputFieldValue);
        }
        // Paired with unregisterNavigationListener in onStop, so onNavigation is only delivered
        // while the fragment is started.
        mComponentsProvider.getNavigator().registerNavigationListener(this);

        Bundle args = getArguments();
        if(args!=null) {
            mLocationExtorter =(DestinationEndPoint) args.getSerializable("location_extorter");
        }
    }

    @Override
    public void onStop() {
        // Captured before unregistering so the restore in onStart sees exactly what was typed.
        mInputFieldValue = mSearchBox.getText().toString();
        mComponentsProvider.getNavigator().unregisterNavigationListener(this);
        super.onStop();
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View contentView) {
        super.initializeContent(inflater, contentView);

        Activity hostActivity = getActivity();
        // With DEFAULT_KEYS_SEARCH_LOCAL, keys the activity does not otherwise handle start a
        // local search.
        hostActivity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        mInputManager = (InputMethodManager) hostActivity
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        View backBtnView = contentView.findViewById(R.id.location_search_back);
        if (backBtnView != null) {
            backBtnView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mVirtualKeyboardOn) {
                        hideVirtualKeyboard();
                    }
                    mComponentsProvider.getNavigator().popBackStack();
                }
            });
        }

        mSearchButton = (ImageView) contentView.findViewById(R.id.location_search_button);
        if(mSearchButton != null) {
            mSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchLocations();
                }
            });
        }

        mLocationListView = (ListView) contentView.findViewById(R.id.new_location_list);

        // Drop virtual keyboard when tapping on the list view
        mLocationListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // While the keyboard flag is set, every touch on the list is swallowed (no
                // scrolling or item clicks) and the keyboard is hidden on finger-up; otherwise
                // touches reach the list normally.
                boolean consumed = false; // we don't use event, just want to apply a default behavior
                if (mVirtualKeyboardOn) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        hideVirtualKeyboard();
                    }
                    consumed = true;
                }
                return consumed;
            }
        });

        mLocationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Items come from the result adapter built over WSILocation objects; the empty
                // adapter has none, so no click arrives from it.
                WSILocation newLocation = (WSILocation) mLocationListView
                        .getItemAtPosition(pos);
                if (newLocation != null) {
                    onSearchResultItemClick(newLocation);
                }
            }
        });

        View editFieldClearBtn = contentView.findViewById(R.id.location_item_edit_field_clear_btn);
        if(editFieldClearBtn != null){
            editFieldClearBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the box fires the text watcher, which queues a search for the empty
                    // string.
                    mSearchBox.setText("");
                }
            });
        }

        // An adapter must be installed before isListAdapterEmpty, which calls
        // getAdapter().isEmpty() without a null check.
        setListAdapter(getEmptyLocationListAdapter());

        boolean isInLandscapeMode = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        setSearchBox(contentView, isInLandscapeMode);

        // Clear search box
        mSearchBox.setText("");

        // The empty adapter was just installed and the shown code never adds to it, so this is
        // true here and the keyboard is raised after the delay.
        if (isListAdapterEmpty()) {
            mSearchBox.postDelayed(new RaiseVirtualKeyboard(), VIRTUAL_KEYBOARD_SHOW_DELAY);
        } else {
            hideVirtualKeyboard();
        }
    }

    @Override
    public void onDestroyView() {
        // Clean the input field value
        mInputFieldValue = "";
        // mInputFieldValue is emptied first, so a rebuilt view starts with a blank box.
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cancelling stops a pending search from running onPostExecute after detach; AsyncTask
        // skips onPostExecute for a cancelled task, so its adapter change and dialog dismissal do
        // not run.
        cancelLocationSearchTaskIfRunning();
        super.onDetach();
    }

    @Override
    public void onNavigation(DestinationEndPoint lastScreenId) {
        // Only acts when the navigator's last screen is this one; results are read from this
        // fragment's own arguments.
        if(getScreenId() == lastScreenId) {
            Bundle screenArguments = getArguments();
            if(screenArguments != null) {
                // getInt returns 0 when the key is absent, which falls to the default branch.
                int result = screenArguments.getInt("screen_result");
                switch (result) {
                    // Result 1002: if the bundle asks for it and carries a location, that location
                    // becomes the stationary current one; in either case the screen pops back.
                    case 1002:
                        // Set new location as current location
                        boolean setLocationAsCurrent = screenArguments.getBoolean(
                                "location_set_as_current_key", false);
                        if(setLocationAsCurrent) {
                            WSILocation newLocation = screenArguments
                                    .getParcelable("location_key");
                            if (newLocation != null) {
                                WSIAppLocationsSettings locationSettings = mWsiApp
                                        .getSettingsManager()
                                        .getSettings(WSIAppLocationsSettings.class);
                                locationSettings.setStationaryLocationAsCurrent(newLocation);
                            }
                        }
                        // The same bundle is handed back to the previous screen.
                        mComponentsProvider.getNavigator().popBackStack(screenArguments);
                        break;
                    default:
                        // do nothing
                        break;
                }
            }
        }
    }
    @Override
    public boolean handleMessage(Message msg) {
        // Returns false only for unknown message codes, so the caller can handle them.
        boolean handled = true;
        switch (msg.what) {
            case MSG_LOCATION_SEARCH:
                // msg.obj is the String placed by sendSearchLocationMessage.
                searchLocation((String) msg.obj);
                break;
            default:
                if (AppConfigInfo.DEBUG) Log.d(mTag, "handleMessage :: unknown message [" + msg.what + "]");
                handled = false;
                break;
        }
        return handled;
    }

    /**
     *
     * @return layout ID
     */
    protected int getSearchResultListViewItemLayout() {
        // Used for both the empty adapter and each result adapter, so all list rows share this
        // layout.
        return R.layout.location_search_item;
    }

    /**
     * React on search result item click.
     */
    protected void onSearchResultItemClick(WSILocation newLocation) {
        // Always passes true, so the nickname screen receives both location_set_as_current_key and
        // new_location_key as true.
        startEditNicknameLocationScreen(newLocation, true);

    }

    private ListAdapter getEmptyLocationListAdapter(){
        // Created once on the application context and reused each time a search returns nothing.
        if ( null == mEmptyLocationListAdapter){
            mEmptyLocationListAdapter = new ArrayAdapter(mWsiApp, getSearchResultListViewItemLayout());
        }
        return mEmptyLocationListAdapter;
    }

    private void setSearchBox(View contentView, boolean isInLandscapeMode) {
        // Also resets mInputFieldValue, so any saved text is dropped whenever the view is rebuilt.
        mSearchBox = (LocationSearchEditText) contentView
                .findViewById(R.id.location_search_box);
        mInputFieldValue = "";

        if (mSearchBox != null) {
            mSearchBox.setText("");
            // In landscape the separate hint view is hidden and its label moves into the box's own
            // hint.
            if(isInLandscapeMode) {
                View hintView = contentView.findViewById(R.id.location_search_hint);
                if(hintView != null) {
                    hintView.setVisibility(View.GONE);
                }
                mSearchBox.setHint(R.string.location_search_label);
            }

            mSearchBox.setOnKeyListener(new View.OnKeyListener() {

                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean consumed = false;
                    // Enter on key-up acts as a click on the search button, reaching
                    // searchLocations; without a button the key is left unconsumed.
                    if ((keyCode == KeyEvent.KEYCODE_ENTER)
                            && (event.getAction() == KeyEvent.ACTION_UP)) {
                        if(mSearchButton != null) {
                            mSearchButton.performClick();
                            consumed = true;
                        }
                    }
                    return consumed;
                }
            });

            mSearchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    // Losing focus hides the keyboard and clears the keyboard flag.
                    if (!focused) {
                        hideVirtualKeyboard();
                    }
                }
            });

            mSearchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every change, including programmatic setText, queues a search; the message
                    // is sent without delay and only replaces one not yet handled.
                    sendSearchLocationMessage(s.toString());
                }
            });

            mSearchBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Marks the keyboard as shown without calling showSoftInput, so later hide
                    // paths will run.
                    mVirtualKeyboardOn = true;
                }
            });
        }
    }

    /**
     * Posted with postDelayed from initializeContent so focus and the keyboard request happen
     * after a short delay.
     */
    private class RaiseVirtualKeyboard implements Runnable {
        @Override
        public void run() {
            showVirtualKeyboard();
        }
    }

    private synchronized void setListAdapter(ListAdapter adapter) {
        mLocationListView.setAdapter(adapter);
    }

    private synchronized boolean isListAdapterEmpty() {
        // Throws if no adapter is set; initializeContent installs one before calling this.
        return mLocationListView.getAdapter().isEmpty();
    }

    /**
     * Empty text only focuses the box and raises the keyboard. Otherwise the keyboard is hidden,
     * any running task is cancelled, the progress dialog is shown, and the search is queued; the
     * dialog is dismissed in the task's onPostExecute.
     */
    private synchronized void searchLocations() {
        String searchStr = null;
        if (mSearchBox != null) {
            searchStr = mSearchBox.getText().toString();
        }
        // searchStr is null only when the search box view was not found.
        if (searchStr == null || "".equals(searchStr)) {
            showVirtualKeyboard();
        } else {
            hideVirtualKeyboard();
            cancelLocationSearchTaskIfRunning();
            showProgressIndicatorDialog();
            sendSearchLocationMessage(searchStr);
        }
    }

    private void showVirtualKeyboard() {
        if (mSearchBox != null && mInputManager != null) {
            mSearchBox.requestFocus();
            mInputManager.showSoftInput(mSearchBox, 0);
            // The flag is set only when both the box and the input manager exist, so it stays
            // consistent with what was actually requested.
            mVirtualKeyboardOn = true;
        }
    }

    private void hideVirtualKeyboard() {
        if (mSearchBox != null && mInputManager != null) {
            // Uses the box's window token, so it works whichever view holds focus.
            mInputManager.hideSoftInputFromWindow(mSearchBox.getWindowToken(), 0);
            mVirtualKeyboardOn = false;
        }
    }

    private synchronized void showProgressIndicatorDialog() {
        mComponentsProvider.getNavigator().showDialog(10006);
    }

    private synchronized void hideProgressIndicator() {
        mComponentsProvider.getNavigator().dismissDialog(10006);
    }

    private DialogFragmentBuilder createProgressIndicatorDialogBuilder() {
        ProgressDialogFragmentBuilder progressDialogFragmentBuilder = DialogBuildersFactory
                .createProgressDialogFragmentBuilder(getActivity(), mComponentsProvider.getNavigator(), 10006);
        progressDialogFragmentBuilder.setMessage(R.string.location_search_progress_mes);
        progressDialogFragmentBuilder.setCancelable(true);
        return progressDialogFragmentBuilder;
    }

    private void sendSearchLocationMessage(String searchString) {
        // Drops a search that is still queued so only the newest string is handled.
        mUiThreadHandler.removeMessages(MSG_LOCATION_SEARCH);
        mUiThreadHandler.sendMessage(mUiThreadHandler.obtainMessage(MSG_LOCATION_SEARCH, searchString));
    }

    private void searchLocation(String stringToSearch) {
        // Cancelling first keeps at most one unfinished task referenced in mLocationSearchTask.
        cancelLocationSearchTaskIfRunning();

        mLocationSearchTask = new LocationSearchTask();
        mLocationSearchTask.execute(stringToSearch);
    }

    private void cancelLocationSearchTaskIfRunning() {
        // isFinished is set only in onPostExecute; a task that was cancelled stays unfinished, so
        // cancel may be called on it again, which AsyncTask ignores.
        if (mLocationSearchTask != null && !mLocationSearchTask.isFinished()) {
            // true interrupts the worker thread as well, which isDismissed checks.
            mLocationSearchTask.cancel(true);
        }
    }

    private class LocationSearchTask extends AsyncTask<String, Void, List<WSILocation>> {

        private boolean isFinished;

        @Override
        protected List<WSILocation> doInBackground(String... params) {
            List<WSILocation> searchResults;
            // Skips the network search when the task was cancelled or interrupted before it began.
            if (!this.isDismissed()) {
                try {
                    // ConnectionException and XmlParseException are logged and turned into null,
                    // which onPostExecute treats the same as no matches.
                    searchResults = mWsiApp.getLocationSearchProvider().searchLocation(params[0], mWsiApp);
                } catch (ConnectionException ce) {
                    Log.e(mTag, ce.toString());
                    searchResults = null;
                } catch (XmlParseException xpe) {
                    Log.e(mTag, xpe.toString());
                    searchResults = null;
                }
            } else {
                searchResults = null;
            }

            return searchResults;
        }

        @Override
        protected void onPostExecute(List<WSILocation> results) {
            if (!isDismissed()) {
                // Null (error or dismissed) and an empty list both restore the empty adapter and
                // raise the keyboard so the user can retype.
                if (results != null && !results.isEmpty()) {
                    // Result rows use the same item layout as the empty adapter, built on the host
                    // activity.
                    ArrayAdapter<WSILocation> resultLocationListAdapter = new ArrayAdapter(
                            getActivity(), getSearchResultListViewItemLayout(),
                            results);
                    setListAdapter(resultLocationListAdapter);
                } else {
                    setListAdapter(getEmptyLocationListAdapter());
                    showVirtualKeyboard();
                }
            }

            // The dialog is dismissed whether or not results were shown.
            hideProgressIndicator();

            isFinished = true;
        }

        private boolean isDismissed() {
            // cancel(true) both sets isCancelled and interrupts the thread running doInBackground.
            return isCancelled() || Thread.currentThread().isInterrupted();
        }

        private boolean isFinished() {
            return isFinished;
        }
    }

    /**
     * Start screen for editing location nickname
     */
    private void startEditNicknameLocationScreen(WSILocation location,
                                                 boolean setAsCurrent){

        // A null location opens nothing.
        if(null != location){
            // Three entries are set into a bundle sized for two; the capacity is only a size hint.
            Bundle arguments = new Bundle(2);
            arguments.putParcelable("location_key", location);
            arguments.putBoolean("location_set_as_current_key", setAsCurrent);
            // The new-location flag carries the same value as set-as-current.
            arguments.putBoolean("new_location_key", setAsCurrent);
            // Arguments given here are what onNavigation later reads back when this screen is
            // shown again.
            mComponentsProvider.getNavigator().navigateTo(DestinationEndPoint.LOCATION_NICKNAME, arguments, Navigator.NavigationAction.OPEN_VIA_PAGE);
        }
    }
}
