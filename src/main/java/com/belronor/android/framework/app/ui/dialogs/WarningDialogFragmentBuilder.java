/*
 * Builds a warning dialog whose content is a vertical layout holding the message and then the
 * "don't show again" box. The box is handed to the fragment, which newDialogFragment makes a
 * WarningDialogFragment. The title, icon and single button are each left out when their id is the
 * default 0. The button reuses the alert builder's clickListener, so it passes its view to the
 * listener and the dialog closes.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;
import com.belronor.android.weather.R;

/**
 * A warning with a "don't show again" box and one button; the box's listener decides what a tap on
 * it does, and the fragment hands the box out.
 */
public class WarningDialogFragmentBuilder extends DialogFragmentBuilder {

    private int mIcon;
    /**
     * String resource id, unlike the message, which is kept as text; 0 means no title.
     */
    private int mTitle;
    private String mMessage;
    private View.OnClickListener mCheckBoxListener;
    private int mPositiveButtonText;
    private View.OnClickListener mPositiveButtonListener;

    WarningDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        super(context, navigator, dialogId);
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    public void setTitle(int title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setCheckBoxListener(View.OnClickListener checkBoxListener) {
        mCheckBoxListener = checkBoxListener;
    }

    public void setPositiveButton(int text, View.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    @Override
    public boolean isWarningDialogFragmentBuilder() {
        return true;
    }

    @Override
    public WarningDialogFragmentBuilder asWarningDialogFragmentBuilder() {
        return this;
    }

    @Override
    WSIDialogFragment newDialogFragment() {
        return new WarningDialogFragment();
    }

    @Override
    protected Dialog onCreateDialog(Context context, WSIDialogFragment fragment) {
        // 16 dp in pixels, rounded: density 2.0 gives 32 px.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // No bottom padding, since the box's own top padding gives the gap between the message and
        // the box.
        content.setPadding(padding, padding, padding, 0);
        TextView message = new TextView(context);
        message.setText(mMessage);
        content.addView(message);
        CheckedTextView checkBox = new CheckedTextView(context);
        checkBox.setCheckMarkDrawable(R.drawable.check_box);
        checkBox.setText(R.string.dont_show_again);
        checkBox.setPadding(0, padding, 0, 0);
        checkBox.setOnClickListener(mCheckBoxListener);
        content.addView(checkBox);
        ((WarningDialogFragment) fragment).setCheckedTextView(checkBox);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        if (mTitle != 0) {
            builder.setTitle(mTitle);
        }
        if (mIcon != 0) {
            builder.setIcon(mIcon);
        }
        if (mPositiveButtonText != 0) {
            builder.setPositiveButton(mPositiveButtonText,
                    AlertDialogFragmentBuilder.clickListener(mPositiveButtonListener));
        }
        return builder.create();
    }
}
