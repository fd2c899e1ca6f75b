package com.belronor.android.weather.ui.videoplayer;

import android.media.MediaPlayer;

/**
 * Hears what a {@link VideoPlayer} does with its video.
 */
public interface VideoPlayerCallback {
    void onPlay();

    void onPause();

    void onResume();

    void onError();

    void onCompleted();

    /**
     * Receives the platform MediaPlayer once it is prepared to play.
     */
    void onPrepared(MediaPlayer mp);
}
