package com.belronor.android.weather.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.BackgroundImage;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;

/**
 * The screens' background image: the UI theme's main background, decoded once and kept.
 */
public class BackgroundImageProvider {

    /**
     * The last decoded image, or null. Replaced on every call that does not return it.
     */
    private Bitmap mCachedImage;

    /**
     * The background image, or null when the theme has none; the image is here at once, so the
     * callback is only for providers that build it later.
     *
     * @param useCache whether a kept image may be handed out
     */
    public Bitmap getBackgroundImage(Context context, boolean useCache, BackgroundImageBuildCallback callback) {
        // A null result is never served from the cache, so without a theme image every call reads
        // the settings again.
        if (useCache && mCachedImage != null) {
            return mCachedImage;
        }
        WSIApp app = (WSIApp) context.getApplicationContext();
        BackgroundImage info = app.getSettingsManager().getSettings(WSIAppUiSettings.class).getUITheme()
                .getMainBackgroundImageInfo(context);
        // Decoded again whenever the cache is skipped or empty, then kept for the next cached
        // call.
        mCachedImage = info == null ? null : BitmapFactory.decodeResource(context.getResources(), info.imageResourceId);
        return mCachedImage;
    }

    /**
     * Takes an image that is built after the call.
     */
    public interface BackgroundImageBuildCallback {
        void onCacheImageReady(Bitmap image);

        Context getAppContext();
    }
}
