/*
 * The warning builder hands its "don't show again" box to this fragment while building the dialog,
 * so callers can read the box's state. The box is null until then.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.widget.CheckedTextView;

/**
 * A warning dialog's fragment, with its "don't show again" box.
 */
public class WarningDialogFragment extends WSIDialogFragment {

    private CheckedTextView mCheckedTextView;

    void setCheckedTextView(CheckedTextView checkedTextView) {
        mCheckedTextView = checkedTextView;
    }

    public CheckedTextView getCheckedTextView() {
        return mCheckedTextView;
    }

    @Override
    public boolean isWarningDialogFragment() {
        return true;
    }

    @Override
    public WarningDialogFragment asWarningDialogFragment() {
        return this;
    }
}
