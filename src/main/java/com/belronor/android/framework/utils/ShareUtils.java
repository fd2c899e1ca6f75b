package com.belronor.android.framework.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands content to the apps that share it.
 */
public class ShareUtils {

    /**
     * Offers a picture with the app's signature as its text.
     *
     * @param title the chooser's title, or null
     * @param facebookInitialized whether the app's Facebook sign-in is set up; the chooser serves
     *                            either way
     */
    public static void share(Activity activity, String title, String signature, Uri image, boolean facebookInitialized) {
        // Every app that takes the image MIME type is offered, and the signature goes along as the
        // text.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType(WSIAppUtilConstants.IMAGE_MIME_TYPE)
                .putExtra(Intent.EXTRA_STREAM, image)
                .putExtra(Intent.EXTRA_TEXT, signature);
        // The chooser asks the user each time, even when an app is set as the default for this
        // type.
        activity.startActivity(Intent.createChooser(send, title));
    }
}
