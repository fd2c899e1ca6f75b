/*
 * Overlay with a single play/pause button that drives a MediaPlayerControl. It stays hidden until
 * show is called while it is attached to an anchor. A tap pauses a playing player. Otherwise the
 * tap offers the start to the VideoStartDelegate, and the player is started here only when the
 * delegate declines or none is set. After each change, the button's selected state mirrors
 * isPlaying.
 */
package com.belronor.android.weather.ui.videoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belronor.android.weather.R;

/**
 * Media controller with a play/pause button, shown in the holder it is anchored to.
 */
public class VideoControllerView extends FrameLayout {

    private MediaPlayerControl mPlayer;
    private VideoStartDelegate mStartDelegate;
    private final View mPlayPauseButton;

    public VideoControllerView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.video_controller, this, true);
        mPlayPauseButton = findViewById(R.id.video_controller_pause);
        mPlayPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
            }
        });
        // Starts hidden; show makes it visible only once setAnchorView has attached it.
        setVisibility(GONE);
    }

    public void setMediaPlayer(MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    public void setStartVideoCallback(VideoStartDelegate delegate) {
        mStartDelegate = delegate;
    }

    /**
     * Moves the controller into the given holder; null detaches it.
     */
    public void setAnchorView(ViewGroup anchor) {
        // A view can have only one parent, so it is removed from its current holder before being
        // added to the new one.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (anchor != null) {
            anchor.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void show() {
        // While detached, show does nothing, which keeps isShowing false.
        if (getParent() != null) {
            updatePausePlay();
            setVisibility(VISIBLE);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE && getParent() != null;
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else if (mStartDelegate == null || !mStartDelegate.onStartVideo()) {
            mPlayer.start();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        // Without a player there is nothing to mirror, so the button keeps its state.
        if (mPlayer != null) {
            mPlayPauseButton.setSelected(mPlayer.isPlaying());
        }
    }

    /**
     * The player the controller drives.
     */
    public interface MediaPlayerControl {
        void start();

        void pause();

        boolean isPlaying();

        boolean isFullScreen();

        void toggleFullScreen();
    }
}
