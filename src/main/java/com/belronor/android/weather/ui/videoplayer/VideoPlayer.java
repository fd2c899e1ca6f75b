package com.belronor.android.weather.ui.videoplayer;

import android.view.View;

/**
 * A video player that reports its playback to {@link VideoPlayerCallback}s. States: 1 stopped,
 * 2 paused, 3 playing.
 */
public interface VideoPlayer {
    void play();

    /**
     * Returns one of the three states listed in the type comment.
     */
    int getVideoPlayerState();

    boolean isFullScreen();

    void toggleFullScreen();

    void disablePlaybackControls();

    void addPlayerCallback(VideoPlayerCallback callback);

    void removePlayerCallback(VideoPlayerCallback callback);

    void setMediaControllerView(View view);
}
