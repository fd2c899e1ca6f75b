/*
 * VideoView that tracks a simple playback state and reports prepare, play, resume, pause,
 * completion and error events to registered VideoPlayerCallback objects. The constructor chain
 * ends in initVideoPlayerView, which sets the state to stopped and installs its own MediaPlayer
 * listeners through super. The public listener setters throw, so outside code must use
 * addPlayerCallback instead. start compares the previous state with the new one to decide between
 * onPlay and onResume. Touches show or hide an attached VideoControllerView, which is bound to
 * this player once the media is prepared.
 */
package com.belronor.android.weather.ui.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.belronor.android.framework.app.settings.AppConfigInfo;

import java.util.HashSet;
import java.util.Set;

public class WSIVideoPlayer extends VideoView
                            implements VideoPlayer, VideoControllerView.MediaPlayerControl {

    private static final String TAG = WSIVideoPlayer.class.getName();
    /**
     * A duration at or below this value is treated as a live stream.
     */
    private static final int LIVE_VIDEO_DURATION = 0;
    // playback states: 1 - stopped / not started, 2 - paused, 3 - playing
    private int mPlaybackState = 0;
    private VideoControllerView mMediaController;
    /**
     * A HashSet, so a callback added twice is notified once, and notification order is not fixed.
     */
    private Set<VideoPlayerCallback> mVideoPlayerCallbacks =
            new HashSet<>(1);

    public WSIVideoPlayer(Context context) {
        this(context,null);
    }

    public WSIVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WSIVideoPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoPlayerView();
    }

    @Override
    public void setOnCompletionListener(final MediaPlayer.OnCompletionListener l) {
        // Throws so the internal listener installed through super cannot be replaced; all three
        // setters behave alike.
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnErrorListener(final MediaPlayer.OnErrorListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener l) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public int getVideoPlayerState() {
        return mPlaybackState;
    }

    @Override
    public void start() {
        super.start();
        // The old state decides the event. From 1 (stopped) start fires onPlay, and from 2
        // (paused) it fires onResume. Calling start while already at 3 fires nothing and only logs
        // in debug builds.
        int oldPlaybackState = mPlaybackState;
        // Set before notifying, so a callback reading getVideoPlayerState sees 3.
        mPlaybackState = 3;
        switch (oldPlaybackState) {
            case 1:
                notifyOnPlay();
                break;
            case 2:
                notifyOnResume();
                break;
            default:
                if(AppConfigInfo.DEBUG) {
                    Log.d(TAG,"start :: unknown state [" + oldPlaybackState + "]");
                }
                break;
        }
    }

    @Override
    public void pause() {
        super.pause();
        // Set before the callbacks run, so they observe 2.
        mPlaybackState = 2;
        for(VideoPlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onPause();
        }
    }

    @Override
    public void stopPlayback() {
        super.stopPlayback();
        // Keeps a paused state so the next start reports onResume instead of onPlay; stopping
        // never notifies callbacks.
        if(mPlaybackState != 2) {
            mPlaybackState = 1;
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void toggleFullScreen() {
    }

    @Override
    public void disablePlaybackControls() {
        // Only removes VideoView's built-in controller; a view given to setMediaControllerView is
        // still toggled by touches.
        setMediaController(null);
    }

    @Override
    public void addPlayerCallback(VideoPlayerCallback callback) {
        mVideoPlayerCallbacks.add(callback);
    }

    @Override
    public void removePlayerCallback(VideoPlayerCallback callback) {
        mVideoPlayerCallbacks.remove(callback);
    }

    @Override
    public void seekTo(int newPos) {
        // live streams report no duration and cannot be seeked
        if(getDuration() > LIVE_VIDEO_DURATION) {
            // Otherwise the request is dropped without notifying anyone.
            super.seekTo(newPos);
        }
    }

    @Override
    public void setMediaControllerView(View view) {
        // A view that is not a VideoControllerView throws ClassCastException here; null detaches
        // the controller.
        mMediaController = (VideoControllerView) view;
    }

    private void initVideoPlayerView() {
        mPlaybackState = 1;
        initOnErrorListener();
        initPreparedListener();
        initOnCompletionListener();
        setZOrderMediaOverlay(true);
    }

    private void notifyOnResume() {
        for(VideoPlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onResume();
        }
    }

    private void notifyOnPlay() {
        for(VideoPlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onPlay();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMediaController != null) {
            if (mMediaController.isShown()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        // Returning false means the view does not consume the gesture, so only the initial down
        // event reaches it and each tap toggles the controller once.
        return false;
    }

    private void initPreparedListener() {
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if(mMediaController != null) {
                    // Binding happens only on prepare, so a controller set afterwards stays
                    // unbound until the next prepare.
                    mMediaController.setMediaPlayer(WSIVideoPlayer.this);
                }
                for(VideoPlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onPrepared(mp);
                }
            }
        });
    }

    private void initOnCompletionListener() {
        super.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.setDisplay(getHolder());
                // Back to stopped, so replaying after the end fires onPlay rather than onResume.
                mPlaybackState = 1;
                for(VideoPlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onCompleted();
                }
            }
        });
    }

    private void initOnErrorListener() {
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if(AppConfigInfo.DEBUG) {
                    Log.d(TAG,"onError :: what : " + what + " extra :" + extra);
                }
                mPlaybackState = 1;
                for(VideoPlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onError();
                }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
    }

}
