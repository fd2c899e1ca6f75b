package com.belronor.android.weather.ui.videoplayer;

/**
 * Told when the content video (not an ad) has played to its end.
 */
public interface OnContentCompleteListener {
    /**
     * Ad completion is not reported through this listener.
     */
    void onContentComplete();
}
