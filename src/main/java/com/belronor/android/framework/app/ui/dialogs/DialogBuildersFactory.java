/*
 * Static factory methods that are the way for code outside this package to get a builder, since
 * the builders' constructors are package-private. Each passes its context, navigator and dialog id
 * straight to the builder it makes, and returns a new builder on every call.
 */
package com.belronor.android.framework.app.ui.dialogs;

import android.app.Activity;
import android.content.Context;

import com.belronor.android.framework.app.ui.navigation.Navigator;

/**
 * Creates the dialog builders that screens register with the navigator.
 */
public class DialogBuildersFactory {

    public static AlertDialogFragmentBuilder createAlertDialogFragmentBuilder(Activity activity, Navigator navigator,
                                                                              int dialogId) {
        return new AlertDialogFragmentBuilder(activity, navigator, dialogId);
    }

    /**
     * Unlike the other two, this takes any Context, not only an Activity.
     */
    public static WarningDialogFragmentBuilder createWarningDialogFragmentBuilder(Context context, Navigator navigator,
                                                                                  int dialogId) {
        return new WarningDialogFragmentBuilder(context, navigator, dialogId);
    }

    public static ProgressDialogFragmentBuilder createProgressDialogFragmentBuilder(Activity activity,
                                                                                    Navigator navigator, int dialogId) {
        return new ProgressDialogFragmentBuilder(activity, navigator, dialogId);
    }
}
