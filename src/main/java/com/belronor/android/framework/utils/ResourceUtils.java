package com.belronor.android.framework.utils;

import android.content.Context;
import android.graphics.Color;

/**
 * Resources looked up by name.
 */
public class ResourceUtils {

    /**
     * The drawable of that name, or the default when there is none.
     */
    public static int getDrawableResourceId(String name, Context context, int defaultResId) {
        // getIdentifier returns 0 when nothing matches, and 0 is never a valid resource id.
        int resId = name == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return resId != 0 ? resId : defaultResId;
    }

    /**
     * The string of that name, or null when there is none.
     */
    public static String getString(String name, Context context) {
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : null;
    }

    /**
     * The colour with another alpha (0 to 255).
     */
    public static int applyAlpha(int color, int alpha) {
        // applyAlpha(0xFF336699, 0x80) gives 0x80336699. An alpha outside 0 to 255 loses its high
        // bits in the shift.
        return (color & 0x00FFFFFF) | (alpha << 24);
    }

    /**
     * The colour seen when the top colour, with its alpha, lies over the opaque bottom one.
     */
    public static int blendColors(int top, int bottom) {
        // The bottom's alpha is ignored and the result is always opaque. A top red of 255 at alpha
        // 128 over a bottom red of 0 gives 128.
        float alpha = Color.alpha(top) / 255f;
        return Color.rgb(Math.round(Color.red(top) * alpha + Color.red(bottom) * (1 - alpha)),
                Math.round(Color.green(top) * alpha + Color.green(bottom) * (1 - alpha)),
                Math.round(Color.blue(top) * alpha + Color.blue(bottom) * (1 - alpha)));
    }

    /**
     * Black on a light background, white on a dark one.
     */
    public static int getTextColor(int background) {
        // The weights are the BT.601 luma weights, and 128 is the middle of 0 to 255. Pure green
        // gives about 149.7, so black text. Alpha is ignored.
        double luminance = 0.299 * Color.red(background) + 0.587 * Color.green(background) + 0.114 * Color.blue(background);
        return luminance > 128 ? Color.BLACK : Color.WHITE;
    }
}
