/*
 * Collects the parts of an alert through setters and builds an AlertDialog from them when the base
 * class's createDialog calls onCreateDialog. A zero icon or button text, the field defaults,
 * leaves that part out. The message sits in a padded TextView so it can have a minimum size. The
 * static clickListener turns a dialog button click into a View click on that button, and the
 * warning builder uses it too.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * A dialog with a title, a message, an icon and up to two buttons; a button runs its listener and
 * closes the dialog.
 */
public class AlertDialogFragmentBuilder extends DialogFragmentBuilder {

    /**
     * Minimum size of the message view in pixels. The default 0 sets no minimum.
     */
    private int mMinWidth;
    private int mMinHeight;
    private int mIcon;
    private CharSequence mTitle;
    private CharSequence mMessage;
    /**
     * String resource id for the button label. 0 means the button is not added. The same holds for
     * the negative one below.
     */
    private int mPositiveButtonText;
    private View.OnClickListener mPositiveButtonListener;
    private int mNegativeButtonText;
    private View.OnClickListener mNegativeButtonListener;

    /**
     * Package-private, so code outside this package gets one through DialogBuildersFactory.
     */
    AlertDialogFragmentBuilder(Context context, Navigator navigator, int dialogId) {
        super(context, navigator, dialogId);
    }

    public void setMinSize(int width, int height) {
        mMinWidth = width;
        mMinHeight = height;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }

    /**
     * The string is looked up now, through the builder's context, not when the dialog is built.
     */
    public void setTitle(int title) {
        mTitle = mContext.getString(title);
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(int message) {
        mMessage = mContext.getString(message);
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setPositiveButton(int text, View.OnClickListener listener) {
        mPositiveButtonText = text;
        mPositiveButtonListener = listener;
    }

    public void setNegativeButton(int text, View.OnClickListener listener) {
        mNegativeButtonText = text;
        mNegativeButtonListener = listener;
    }

    @Override
    public boolean isAlertDialogFragmentBuilder() {
        return true;
    }

    @Override
    public AlertDialogFragmentBuilder asAlertDialogFragmentBuilder() {
        return this;
    }

    @Override
    protected Dialog onCreateDialog(Context context, WSIDialogFragment fragment) {
        TextView message = new TextView(context);
        // 16 dp in pixels, rounded: density 2.0 gives 32 px and 1.5 gives 24 px.
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        message.setMinWidth(mMinWidth);
        message.setMinHeight(mMinHeight);
        message.setText(mMessage);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(mTitle).setView(message);
        if (mIcon != 0) {
            builder.setIcon(mIcon);
        }
        if (mPositiveButtonText != 0) {
            builder.setPositiveButton(mPositiveButtonText, clickListener(mPositiveButtonListener));
        }
        if (mNegativeButtonText != 0) {
            builder.setNegativeButton(mNegativeButtonText, clickListener(mNegativeButtonListener));
        }
        return builder.create();
    }

    /**
     * Hands the button's view to the listener; the dialog closes itself afterwards.
     */
    static DialogInterface.OnClickListener clickListener(final View.OnClickListener listener) {
        // Both builders that use this create an AlertDialog, which the cast below relies on.
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    // which is the button constant passed to the click, such as
                    // DialogInterface.BUTTON_POSITIVE, and getButton maps it to that button's
                    // view.
                    listener.onClick(((AlertDialog) dialog).getButton(which));
                }
            }
        };
    }
}
