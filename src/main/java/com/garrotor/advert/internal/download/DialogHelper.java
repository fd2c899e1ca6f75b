/*
 * Builds two kinds of dialog from caller-supplied text. One is an indeterminate progress dialog
 * that reports cancellation to a single callback. The other is a two-button confirmation that
 * reports the user's choice to a listener. Every handler calls the callback first and then
 * dismisses the dialog. createProgressDialog returns its dialog unshown, while showConfirmDialog
 * shows its dialog at once and returns nothing.
 */
package com.garrotor.advert.internal.download;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogHelper {
    /** Callback for dialog cancellation. */
    public interface DialogCancelCallback {
        void onCancelled();
    }

    /**
     * The caller must call show() on the result; the callback must be non-null, or cancelling
     * throws NullPointerException.
     */
    public static ProgressDialog createProgressDialog(Context context, final DialogCancelCallback callback, String message, String cancelMessage) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Indeterminate because no total is known here; the horizontal style still draws an
        // animated bar.
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        // Handles cancellation by the back key, which setCancelable(true) enables above.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancelled();
                dialog.dismiss();
            }
        });
        // The negative button reports through the same callback, so callers get one cancellation
        // path for both the back key and the button.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelMessage, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onCancelled();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    public static void showConfirmDialog(Context context, final DialogChoiceListener listener, String message, String positiveMessage, String negativeMessage) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(positiveMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onPositive();
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(negativeMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                listener.onNegative();
                dialog.dismiss();
            }
        });
    
        // The built dialog is not kept or returned, so callers cannot dismiss it themselves; it
        // closes only through one of the two buttons.
        alertDialogBuilder.show();
    }

    /** Callback for the user's choice after showing a confirmation dialog. */
    public interface DialogChoiceListener {
        /** Called if the user chooses the positive action. */
        void onPositive();

        /** Called if the user chooses the negative action. */
        void onNegative();
    }
}
