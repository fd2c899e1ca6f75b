/*
 * Gives the Picasso instance for a context, always built from the application context rather than
 * from the context passed in.
 */
package com.belronor.android.framework.app.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's one image loader.
 */
public class WSIPicasso {

    public static Picasso with(Context context) {
        return Picasso.with(context.getApplicationContext());
    }
}
