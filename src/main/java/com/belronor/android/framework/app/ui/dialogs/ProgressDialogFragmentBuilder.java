/*
 * Builds a ProgressDialog that spins without end and shows a message. The message is a string
 * resource id, looked up only when the dialog is built, through the context passed then.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * A dialog with a spinning progress indicator and a message.
 */
public class ProgressDialogFragmentBuilder extends DialogFragmentBuilder {

    /**
     * Must be set before the dialog is built: getString on the default 0 throws
     * Resources.NotFoundException.
     */
    private int mMessage;

    ProgressDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        super(context, navigator, dialogId);
    }

    public void setMessage(int message) {
        mMessage = message;
    }

    @Override
    protected Dialog onCreateDialog(Context context, WSIDialogFragment fragment) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(mMessage));
        return dialog;
    }
}
