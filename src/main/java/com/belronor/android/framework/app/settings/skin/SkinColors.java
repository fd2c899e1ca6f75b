package com.belronor.android.framework.app.settings.skin;

/**
 * A background colour and the colour of the separators on it.
 */
public class SkinColors {
    /**
     * Both colours are final, set once at construction.
     */
    public final int color;
    public final int separatorColor;

    public SkinColors(int color, int separatorColor) {
        this.color = color;
        this.separatorColor = separatorColor;
    }
}
