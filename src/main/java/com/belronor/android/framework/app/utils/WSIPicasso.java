package com.belronor.android.framework.app.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * The app's image loader for headline thumbnails.
 */
public final class WSIPicasso {

    private WSIPicasso() {
    }

    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
