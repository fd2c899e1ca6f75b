package com.belronor.android.weather.ui.videoplayer;

/**
 * Told when the content video (not an ad) fails to play.
 */
public interface OnContentErrorListener {
    /**
     * No error detail is passed to implementers.
     */
    void onContentError();
}
