package com.belronor.android.framework.app.settings.skin;

/**
 * A background picture of the app.
 */
public class BackgroundImage {
    /**
     * An Android resource id, as handed to ImageView.setImageResource.
     */
    public final int imageResourceId;

    public BackgroundImage(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }
}
