/*
 * Holds a dialog's context, navigator, id and its cancel and back-key settings.
 * createDialogFragment makes the fragment through the newDialogFragment hook and links the
 * fragment back to the builder. The fragment later calls createDialog, which asks the subclass for
 * the dialog and adds the back-key handling. On dismiss, the fragment reports the id to the
 * navigator through the package getters. Each is/as pair lets callers pick a subtype without a
 * cast, and as returns null whenever is returns false.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Describes a dialog that a screen registers with the navigator under an id; the navigator builds
 * it when the dialog is shown.
 */
public abstract class DialogFragmentBuilder {

    /**
     * Asked first when the back key is pressed in the dialog; true keeps the dialog open.
     */
    public interface BackButtonListener {
        boolean onBackButton();
    }

    protected final Context mContext;
    protected final Navigator mNavigator;
    protected final int mDialogId;
    /**
     * The fragment copies this in setBuilder, so setCancelable only affects fragments created
     * after it is called.
     */
    protected boolean mCancelable = true;
    /**
     * Read on each key event, so it can be set or replaced even after the dialog is shown.
     */
    private BackButtonListener mBackButtonListener;

    protected DialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        mContext = context;
        mNavigator = navigator;
        mDialogId = dialogId;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void setBackButtonListener(BackButtonListener backButtonListener) {
        mBackButtonListener = backButtonListener;
    }

    public boolean isAlertDialogFragmentBuilder() {
        return false;
    }

    public AlertDialogFragmentBuilder asAlertDialogFragmentBuilder() {
        return null;
    }

    public boolean isWarningDialogFragmentBuilder() {
        return false;
    }

    public WarningDialogFragmentBuilder asWarningDialogFragmentBuilder() {
        return null;
    }

    /**
     * The fragment that shows this dialog.
     */
    public WSIDialogFragment createDialogFragment() {
        WSIDialogFragment fragment = newDialogFragment();
        fragment.setBuilder(this);
        return fragment;
    }

    /**
     * Override point for the fragment class; the warning builder returns a WarningDialogFragment
     * here.
     */
    WSIDialogFragment newDialogFragment() {
        return new WSIDialogFragment();
    }

    /**
     * Builds the dialog for its fragment.
     */
    Dialog createDialog(Context context, WSIDialogFragment fragment) {
        Dialog dialog = onCreateDialog(context, fragment);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                // Consumes only the release of back, and only when the listener returns true.
                // Every other key event, and back with no listener or a false answer, goes on to
                // the dialog's own handling.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && mBackButtonListener != null && mBackButtonListener.onBackButton();
            }
        });
        return dialog;
    }

    protected abstract Dialog onCreateDialog(Context context, WSIDialogFragment fragment);

    int getDialogId() {
        return mDialogId;
    }

    Navigator getNavigator() {
        return mNavigator;
    }
}
