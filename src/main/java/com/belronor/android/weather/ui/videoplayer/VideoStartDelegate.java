package com.belronor.android.weather.ui.videoplayer;

/**
 * May take over the start of a stopped video from the media controller's play button, e.g. to
 * play an ad first.
 *
 * @see VideoControllerView#setStartVideoCallback(VideoStartDelegate)
 */
public interface VideoStartDelegate {
    /**
     * @return true if the delegate started the video itself
     */
    boolean onStartVideo();
}
