package com.belronor.android.framework.utils;

import android.content.Context;

/**
 * Resources looked up by name.
 */
public class ResourceUtils {

    /**
     * The drawable of that name, or the default when there is none.
     */
    public static int getDrawableResourceId(String name, Context context, int defaultResId) {
        int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId != 0 ? resId : defaultResId;
    }
}
