/*
 * The DialogFragment that shows a builder's dialog. The builder links itself here and sets whether
 * the fragment can be cancelled. Building the dialog is handed back to the builder with the
 * hosting activity. On dismiss, the navigator is told which dialog id closed.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * The fragment that shows a registered dialog.
 */
public class WSIDialogFragment extends DialogFragment {

    private DialogFragmentBuilder mBuilder;

    void setBuilder(DialogFragmentBuilder builder) {
        mBuilder = builder;
        // Copies the flag at this point, so later changes on the builder do not reach this
        // fragment.
        setCancelable(builder.mCancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mBuilder.createDialog(getActivity(), this);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mBuilder.getNavigator().onDialogDismissed(mBuilder.getDialogId(), this);
    }

    public boolean isWarningDialogFragment() {
        return false;
    }

    public WarningDialogFragment asWarningDialogFragment() {
        return null;
    }
}
