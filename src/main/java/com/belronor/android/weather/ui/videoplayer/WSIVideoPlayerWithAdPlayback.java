/*
 * Combines one video player, an ad UI container and a media controller in a single layout, so the
 * interactive media ads SDK can drive ad playback through the VideoAdPlayer methods while the same
 * player also plays content video. The layout variant is read from an XML attribute in the
 * constructor and inflated in onFinishInflate. That step also registers a player callback that
 * sends play, pause, error and completion events to the ad callbacks or to the content listeners,
 * chosen by mIsAdDisplayed. A handler message loop polls progress once per second while playing,
 * hiding the loading views and tracking the percentage watched. That percentage is reported to
 * analytics on completion, when a new content path is set, or when the view detaches.
 */
package com.belronor.android.weather.ui.videoplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.MasterActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Video Player View with controls and support of VideoPlayer Ads playback
 */
public class WSIVideoPlayerWithAdPlayback extends RelativeLayout implements VideoAdPlayer, Handler.Callback,
        View.OnAttachStateChangeListener {

    private static final String TAG = WSIVideoPlayerWithAdPlayback.class.getName();

    /**
     * Message id used only by the progress polling loop in handleMessage, which reschedules itself
     * with this same id.
     */
    private static final int MSG_UPDATE_MEDIA_CONTROLLER_PROGRESS = 0x1001;

    /**
     * Values of the videoPlayerLayout XML attribute, mapped to layout resources in
     * setVideoPlayerLayout.
     */
    private static final int LAYOUT_DEFAULT = 0;
    private static final int LAYOUT_VIDEO_AT_THE_TOP = 1;

    /**
     * A HashSet, so registering the same listener twice keeps a single entry; add, remove and
     * iteration all synchronize on the set itself.
     */
    private final Set<OnContentCompleteListener> mOnContentCompleteListener = new HashSet<OnContentCompleteListener>(2);
    private final Set<OnContentErrorListener> mOnContentErrorListener = new HashSet<OnContentErrorListener>(2);
    /**
     * Callbacks supplied by the ads SDK; being a list, a callback added twice is notified twice.
     */
    private final List<VideoAdPlayerCallback> mAdCallbacks = new ArrayList<VideoAdPlayerCallback>(1);
    /**
     * Notified from onPrepared for every prepare, whether the loaded URL is an ad or content.
     */
    private Set<MediaPlayer.OnPreparedListener> mOnMediaPlayerPreparedListeners = new HashSet<MediaPlayer.OnPreparedListener>(1);

    private View mVideoPlayerBgView;
    private ViewGroup mAdUiContainer;
    private View mProgressBarView;

    private WSIVideoPlayer mVideoPlayer;
    private VideoControllerView mVCV;

    /**
     * Built with this view as its Callback, so posted messages are handled by handleMessage on the
     * looper of the thread that constructs the view.
     */
    private final Handler mUIHandler = new Handler(this);

    /**
     * Created in initVideoPlayerView, so the getter returns null until inflation has run.
     */
    private ContentProgressProvider mContentProgressProvider;

    /** Drag status of MediaController */
    private boolean mDragging;
    /** Is Ad (Preroll/Midroll/Postroll) currently playing */
    private boolean mIsAdDisplayed;

    /**
     * Content position in milliseconds, captured by savePosition or pauseContentForAdPlayback and
     * replayed by restorePosition or resumeContentAfterAdPlayback.
     */
    private int mSavedContentVideoPosition;

    private String mContentVideoUrl;
    private String mVideoTitle;

    /**
     * Duration in milliseconds from the prepared MediaPlayer; zero or negative makes getProgress
     * return 0 and both progress providers return VIDEO_TIME_NOT_READY.
     */
    private int mVideoDuration;

    /**
     * Set once the analytics event is sent, so each content path is reported at most once until
     * reportAndResetAnalyticsEvent clears it.
     */
    private boolean mVideoAnalyticsSent = false;
    /**
     * Set by the player's onError callback and used by shouldAnalyticsBeSkipped to suppress a
     * zero-percent report.
     */
    private boolean mPlayingAgainAfterError = false;
    /**
     * Percent of content watched, 0 to 100, taken from getProgress divided by 10 and forced to 100
     * on completion.
     */
    private int mPercentagePlayed;
    /**
     * Set by pauseAd so that resumeContentAfterAdPlayback calls play even when the player state is
     * 2; cleared once used.
     */
    private boolean mIsNeedResumeVideoPlayer = false;

    /**
     * Layout resource id chosen in setVideoPlayerLayout; stays 0 when the attribute holds an
     * unknown value.
     */
    private int mVideoPlayerLayout;

    /**
     * setVideoPlayerLayout must run here because onFinishInflate inflates mVideoPlayerLayout; the
     * player, controller and containers exist only after that inflation.
     */
    public WSIVideoPlayerWithAdPlayback(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVideoPlayerLayout(attrs);
    }

    public WSIVideoPlayerWithAdPlayback(Context context) {
        this(context, null);
    }

    public WSIVideoPlayerWithAdPlayback(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * mVideoPlayer is assigned in initVideoPlayerView, so this requires inflation to have
     * finished.
     */
    public int getVideoPlayerState() {
        return mVideoPlayer.getVideoPlayerState();
    }

    /**
     * Hide controller when it's showing
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        int keyCode = event.getKeyCode();
        // Back and Menu are consumed only while the controller is showing; otherwise normal
        // dispatch runs, so a second Back press reaches the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && mVCV != null
                && mVCV.isShowing()) {
            mVCV.hide();
            result = true;
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    /**
     * Sets visibility for progress bar and video background
     * 
     * @param visibility - VISIBLE, INVISIBLE or GONE
     */
    public void setVisibilityForProgressView(int visibility) {
        mProgressBarView.setVisibility(visibility);
        mVideoPlayerBgView.setVisibility(visibility);
    }

    /**
     * Register Content Complete callback
     * 
     * @param listener listener to register, must not be null
     */
    public void registerOnContentCompleteListener(OnContentCompleteListener listener) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "registerOnContentCompleteListener :: listener = " + listener);
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        synchronized (mOnContentCompleteListener) {
            mOnContentCompleteListener.add(listener);
        }
    }

    /**
     * Unregister Content Complete callback
     * 
     * @param listener listener to unregister, must not be null
     */
    public void unRegisterOnContentCompleteListener(OnContentCompleteListener listener) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "unRegisterOnContentCompleteListener :: listener = " + listener);
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        synchronized (mOnContentCompleteListener) {
            mOnContentCompleteListener.remove(listener);
        }
    }

    public void registerOnContentErrorListener(OnContentErrorListener listener) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "registerOnContentErrorListener :: listener = " + listener);
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        synchronized (mOnContentErrorListener) {
            mOnContentErrorListener.add(listener);
        }
    }

    public void unRegisterOnContentErrorListener(OnContentErrorListener listener) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "unRegisterOnContentErrorListener :: listener = " + listener);
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        synchronized (mOnContentErrorListener) {
            mOnContentErrorListener.remove(listener);
        }
    }

    /**
     * Register MediaPlayer prepared callback
     * 
     * @param listener listener to register, must not be null
     */
    public void registerOnMediaPlayerPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "registerOnMediaPlayerPreparedListener :: listener = " + listener);
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        synchronized (mOnMediaPlayerPreparedListeners) {
            mOnMediaPlayerPreparedListeners.add(listener);
        }
    }

    public void unregisterOnMediaPlayerPreparedListener(MediaPlayer.OnPreparedListener listener) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "unregisterOnMediaPlayerPreparedListener :: listener = " + listener);
        }

        if (listener == null) {
            throw new IllegalArgumentException("Listener cannot be null");
        }

        synchronized (mOnMediaPlayerPreparedListeners) {
            mOnMediaPlayerPreparedListeners.remove(listener);
        }
    }

    /**
     * Set path and title for video without ads playback
     * 
     * @param contentVideoUrl content video URL
     * @param title content video title
     */
    public void setContentVideoPath(String contentVideoUrl, String title) {
        // Reports the previous video first, because the event reads mContentVideoUrl, mVideoTitle
        // and mPercentagePlayed; the counters are then reset for the new video.
        reportAndResetAnalyticsEvent();

        mContentVideoUrl = contentVideoUrl;
        mVideoTitle = title;
    }

    /**
     * Set path for video player for preroll
     *
     * @param contentVideoUrl video path
     */
    public void setVideoPlayerPath(String contentVideoUrl) {
        // Changes only the player's source; mContentVideoUrl is untouched, so analytics and
        // resumeContentAfterAdPlayback still use the content URL.
        mVideoPlayer.setVideoPath(contentVideoUrl);
    }

    /**
     * Save current playback position
     */
    public void savePosition() {
        mSavedContentVideoPosition = mVideoPlayer.getCurrentPosition();
        // The background view is shown again; handleMessage hides it together with the progress
        // bar once progress becomes positive.
        findViewById(R.id.video_player_bg_view).setVisibility(View.VISIBLE);
    }

    /**
     * Restore saved playback position
     */
    public void restorePosition() {
        mVideoPlayer.seekTo(mSavedContentVideoPosition);
        mVideoPlayer.play();
    }

    /**
     * Save playback position, stop playback and disable playback controls
     */
    public void pauseContentForAdPlayback() {
        mSavedContentVideoPosition = mVideoPlayer.getCurrentPosition();
        // The playback is stopped rather than paused because the same player later loads the ad
        // URL in loadAd.
        mVideoPlayer.stopPlayback();
        disablePlaybackControls();
    }

    /**
     * Set content video path, enable playback controls, restore playback position, start playback if
     * mVideoPlayer is not playing or needs to be resumed
     */
    public void resumeContentAfterAdPlayback() {
        // A null or empty content URL makes this a no-op, so the player and mIsAdDisplayed stay as
        // the ad left them.
        if (mContentVideoUrl != null && !mContentVideoUrl.isEmpty()) {
            // Cancels any pending poll left over from the ad; the loop restarts from onPrepared or
            // updatePausePlay for the content.
            mUIHandler.removeMessages(MSG_UPDATE_MEDIA_CONTROLLER_PROGRESS);

            mProgressBarView.setVisibility(View.VISIBLE);
            findViewById(R.id.video_player_bg_view).setVisibility(View.VISIBLE);
            // Cleared before the content path is set, so the prepare, play and completion events
            // that follow go to the content listeners.
            mIsAdDisplayed = false;

            mVideoPlayer.setVideoPath(mContentVideoUrl);

            enablePlaybackControls();

            mVideoPlayer.seekTo(mSavedContentVideoPosition);

            // Plays when the player is not in state 2, or when an ad was paused through pauseAd;
            // the flag is cleared so it applies to one resume only.
            if (mVideoPlayer.getVideoPlayerState() != 2 || mIsNeedResumeVideoPlayer) {
                mIsNeedResumeVideoPlayer = false;
                mVideoPlayer.play();
            }
        }
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }

    public ContentProgressProvider getContentProgressProvider() {
        return mContentProgressProvider;
    }

    public void setStartVideoCallback(VideoStartDelegate videoStartDelegate) {
        mVCV.setStartVideoCallback(videoStartDelegate);
    }

    /**
     * Centers the player and removes top alignment; addRule with 0 removes a rule, which
     * initPortraitLayout uses to undo the centering.
     */
    public void initLandscapeLayout() {
        LayoutParams playerLayoutParams = (LayoutParams) mVideoPlayer.getLayoutParams();
        playerLayoutParams.height = LayoutParams.WRAP_CONTENT;
        playerLayoutParams.width = LayoutParams.MATCH_PARENT;
        playerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
        mVideoPlayer.setLayoutParams(playerLayoutParams);
    }

    public void initPortraitLayout() {
        LayoutParams playerLayoutParams = (LayoutParams) mVideoPlayer.getLayoutParams();
        playerLayoutParams.height = LayoutParams.WRAP_CONTENT;
        playerLayoutParams.width = LayoutParams.MATCH_PARENT;
        playerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        playerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        playerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        mVideoPlayer.setLayoutParams(playerLayoutParams);
    }

    /**
     * set height for the player.
     *
     * @param height video player height
     */
    public void setVideoPlayerHeight(int height) {
        LayoutParams playerLayoutParams = (LayoutParams) mVideoPlayer.getLayoutParams();
        playerLayoutParams.height = height;
        mVideoPlayer.setLayoutParams(playerLayoutParams);
    }

    /**
     * set width for the player.
     *
     * @param width video player width
     */
    public void setVideoPlayerWidth(int width) {
        LayoutParams playerLayoutParams = (LayoutParams) mVideoPlayer.getLayoutParams();
        playerLayoutParams.width = width;
        mVideoPlayer.setLayoutParams(playerLayoutParams);
    }

    /**
     * set width and height for the player.
     *
     * @param w width of the player when added to parent
     * @param h height of the player when added to parent
     */
    public void setVideoPlayerDimensions(int w, int h) {
        LayoutParams playerLayoutParams = (LayoutParams) mVideoPlayer.getLayoutParams();
        playerLayoutParams.width = w;
        playerLayoutParams.height = h;
        mVideoPlayer.setLayoutParams(playerLayoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views and the player callback are created only at this point, after XML
        // inflation.
        initVideoPlayerView();
    }

    // VideoAdPlayer Interface implementation start
    @Override
    public void playAd() {
        // The flag is set before play so the resulting onPlay event is routed to the ad callbacks
        // and shows the progress bar.
        mIsAdDisplayed = true;
        mIsNeedResumeVideoPlayer = false;
        disablePlaybackControls();

        mVideoPlayer.play();
    }

    @Override
    public void loadAd(String url) {
        // The controller is hidden and detached from its anchor, so no playback controls are
        // available while the ad loads.
        mIsAdDisplayed = true;
        mIsNeedResumeVideoPlayer = false;
        disablePlaybackControls();

        mVideoPlayer.setVideoPath(url);
    }

    @Override
    public void stopAd() {
        // After this, completion and error events are routed to the content listeners instead of
        // the ad callbacks.
        mIsAdDisplayed = false;
        mIsNeedResumeVideoPlayer = false;
        mVideoPlayer.stopPlayback();
    }

    @Override
    public void pauseAd() {
        // Remembered so the content can be started later even though the player was paused mid-ad.
        mIsNeedResumeVideoPlayer = true;
        mVideoPlayer.pause();
    }

    @Override
    public void resumeAd() {
        mIsNeedResumeVideoPlayer = false;
        disablePlaybackControls();
        // playAd sets mIsAdDisplayed again and starts the player from its current position.
        playAd();
    }

    @Override
    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.add(videoAdPlayerCallback);
    }

    @Override
    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
        mAdCallbacks.remove(videoAdPlayerCallback);
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        // For example, an ad at position 5000 with duration 15000 yields an update of 5000 of
        // 15000; before onPrepared the duration is 0, giving VIDEO_TIME_NOT_READY.
        if (!mIsAdDisplayed || mVideoDuration <= 0) {
            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
        }
        return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoDuration);
    }

    // VideoAdPlayer Interface implementation end

    // Callback Interface
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;
        switch (msg.what) {

            case MSG_UPDATE_MEDIA_CONTROLLER_PROGRESS:
                // Progress is in tenths of a percent; any positive value means frames are
                // advancing, so the loading views are hidden.
                long progress = getProgress();
                if (progress > 0) {
                    setVisibilityForProgressView(View.GONE);
                }

                if (!mDragging && mVideoPlayer.isPlaying()) {
                    // The loop continues only while playing and not dragging; pausing or dragging
                    // ends it until updatePausePlay or onPrepared sends a new message.
                    mUIHandler.sendEmptyMessageDelayed(MSG_UPDATE_MEDIA_CONTROLLER_PROGRESS, 1000);
                }

                if (mVideoPlayer.isPlaying() && !mIsAdDisplayed) {
                    // Example: position 30000 of 120000 gives progress 250, so 25 percent; ads
                    // never update the content percentage.
                    mPercentagePlayed = (int) progress / 10;
                }

                break;
            default:
                if (AppConfigInfo.DEBUG) {
                    Log.d(TAG, "handleMessage :: unknown message [" + msg.what + "]");
                }

                // Returning false lets the Handler fall through to its own handleMessage for
                // unknown ids.
                result = false;
        }

        return result;
    }

    // View.OnAttachStateChangeListener interface
    @Override
    public void onViewDetachedFromWindow(View v) {
        // Leaving the window mid-video reports the percentage reached so far, subject to
        // shouldAnalyticsBeSkipped.
        reportPercentagePlayed();
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        return;
    }

    /**
     * Reporting must precede the reset, or the finished video would be reported as 0 percent.
     */
    private void reportAndResetAnalyticsEvent() {
        reportPercentagePlayed();
        mVideoAnalyticsSent = false;
        mPercentagePlayed = 0;
        mPlayingAgainAfterError = false;
    }

    /**
     * Get playback progress in tenths of a percent (0..1000)
     * 
     * @return progress, or 0 if unknown or dragging
     */
    private long getProgress() {
        long position = 0;
        // While dragging, 0 is returned, so the loading views stay and the tracked percentage is
        // not advanced by a scrub position.
        if (mVideoPlayer != null && !mDragging) {
            int currentPosition = mVideoPlayer.getCurrentPosition();
            int duration = mVideoDuration;
            if (duration > 0) {
                // The long multiplier avoids int overflow: a three-hour video at 10,800,000 ms
                // times 1000 exceeds the int range.
                position = 1000L * currentPosition / duration;
            }
        }

        return position;
    }

    private void initVideoPlayerView() {
        mIsAdDisplayed = false;

        mSavedContentVideoPosition = 0;

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflated with attachToRoot true, so the returned view is this layout and the lookups
        // below search its new children.
        View rootView = inflater.inflate(mVideoPlayerLayout, this, true);

        mVideoPlayer = (WSIVideoPlayer) rootView.findViewById(R.id.video_player);
        mVCV = new VideoControllerView(getContext());
        // The controller is anchored in the holder view; disablePlaybackControls and
        // enablePlaybackControls detach and re-attach this same anchor.
        mVCV.setAnchorView((ViewGroup) rootView.findViewById(R.id.video_player_media_controller_holder));
        mVideoPlayer.setMediaControllerView(mVCV);

        mAdUiContainer = (ViewGroup) rootView.findViewById(R.id.ad_ui_container);
        mProgressBarView = rootView.findViewById(R.id.video_player_progress_bar);
        mVideoPlayerBgView = rootView.findViewById(R.id.video_player_bg_view);

        // Mirror of getAdProgress: content progress is reported only while no ad is displayed and
        // the duration is known.
        mContentProgressProvider = new ContentProgressProvider() {
            @Override
            public VideoProgressUpdate getContentProgress() {
                if (mIsAdDisplayed || mVideoDuration <= 0) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }
                return new VideoProgressUpdate(mVideoPlayer.getCurrentPosition(), mVideoDuration);
            }
        };

        // Videoplayer.VideoPlayerCallback implementation start
        mVideoPlayer.addPlayerCallback(new VideoPlayerCallback() {
            @Override
            public void onPlay() {
                // Ad callbacks are notified only during an ad; updatePausePlay then restarts
                // progress polling.
                doNotifuVideoPlay();
                updatePausePlay();
            }

            @Override
            public void onPause() {
                doNotifyVideoPause();
                updatePausePlay();
            }

            @Override
            public void onResume() {
                doNotifyVideoResume();
                updatePausePlay();
            }

            @Override
            public void onError() {
                logEvent("onError :: video error [" + mContentVideoUrl + "]");

                // Marking the error lets shouldAnalyticsBeSkipped drop a report where nothing was
                // watched.
                mPlayingAgainAfterError = true;
                doNotifyVideoError();
                updatePausePlay();
                // The spinner is hidden so it does not stay up after a failed load.
                mProgressBarView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onCompleted() {
                logEvent("onCompleted ::");
                // Forced to 100 before reporting, because the last poll may have stopped a little
                // short of the end.
                mPercentagePlayed = 100;
                reportPercentagePlayed();
                doNotifyVideoComleted();
                updatePausePlay();

            }

            @Override
            public void onPrepared(MediaPlayer player) {
                logEvent("onPrepared ::");
                // The duration is read here; every progress calculation depends on it.
                mVideoDuration = player.getDuration();

                updatePausePlay();

                // Starts the once-per-second polling loop for the freshly prepared video.
                mUIHandler.sendEmptyMessage(MSG_UPDATE_MEDIA_CONTROLLER_PROGRESS);

                // seek to the start to display the first frame
                mVideoPlayer.seekTo(0);

                // If video duration is not positive, we can't control the video, thus hide the progress
                if (mVideoDuration <= 0) {
                    setVisibilityForProgressView(View.GONE);
                }

                LayoutParams lp = (LayoutParams) mVideoPlayer.getLayoutParams();
                doNotifyMediaPlayerPrepared(player);

                // Replaced on every prepare; a press outside the player's hit rectangle is
                // forwarded to the player's own touch handling and consumed.
                setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            Rect hitRect = new Rect();
                            mVideoPlayer.getHitRect(hitRect);
                            if (!hitRect.contains((int) event.getX(), (int) event.getY())) {
                                mVideoPlayer.onTouchEvent(event);
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }
        });

        // Videoplayer.VideoPlayerCallback implementation end

        addOnAttachStateChangeListener(this);
    }

    /**
     * Removing before sending keeps a single polling chain, so repeated play events do not stack
     * one-second loops.
     */
    private void updatePausePlay() {
        if (mVideoPlayer.isPlaying()) {
            mUIHandler.removeMessages(MSG_UPDATE_MEDIA_CONTROLLER_PROGRESS);
            mUIHandler.sendEmptyMessage(MSG_UPDATE_MEDIA_CONTROLLER_PROGRESS);
        }
    }

    /**
     * Completion goes to the ad callbacks during an ad, otherwise to every content listener under
     * the set's lock.
     */
    private void doNotifyVideoComleted() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayerCallback cb : mAdCallbacks) {
                cb.onEnded();
            }
        } else {
            synchronized (mOnContentCompleteListener) {
                for (OnContentCompleteListener l : mOnContentCompleteListener) {
                    l.onContentComplete();
                }
            }
        }
    }

    /**
     * Errors follow the same routing as completion, chosen by mIsAdDisplayed at the moment of the
     * event.
     */
    private void doNotifyVideoError() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayerCallback cb : mAdCallbacks) {
                cb.onError();
            }
        } else {
            synchronized (mOnContentErrorListener) {
                for (OnContentErrorListener l : mOnContentErrorListener) {
                    l.onContentError();
                }
            }
        }
    }

    /**
     * Resume is forwarded only to ad callbacks; content listeners receive no resume event.
     */
    private void doNotifyVideoResume() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayerCallback cb : mAdCallbacks) {
                cb.onResume();
            }
        }
    }

    /**
     * Pause is forwarded only to ad callbacks; content listeners receive no pause event.
     */
    private void doNotifyVideoPause() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayerCallback cb : mAdCallbacks) {
                cb.onPause();
            }
        }
    }

    // Notifies listeners that the MediaPlayer has been prepared
    private void doNotifyMediaPlayerPrepared(MediaPlayer player) {
        // Runs after the duration is read and the player is seeked to 0 in onPrepared.
        for (MediaPlayer.OnPreparedListener l : mOnMediaPlayerPreparedListeners) {
            l.onPrepared(player);
        }
    }

    private void doNotifuVideoPlay() {
        if (mIsAdDisplayed) {
            for (VideoAdPlayerCallback cb : mAdCallbacks) {
                cb.onPlay();
            }

            // During an ad the progress bar is shown at play start; handleMessage hides it once
            // progress is positive.
            mProgressBarView.setVisibility(View.VISIBLE);
        }
    }

    private void logEvent(String message) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, message);
        }
    }

    private void reportPercentagePlayed() {
        if (!shouldAnalyticsBeSkipped()) {
            // Requires the view's context to be a MasterActivity; any other context makes the cast
            // throw ClassCastException.
            WSIApp app = ((MasterActivity) getContext()).getWSIApp();

            app.getAnalyticsProvider().onVideoPlayed(mContentVideoUrl, mVideoTitle, mPercentagePlayed);

            mVideoAnalyticsSent = true;
        }
    }

    /**
     * Whether the video played analytics event should be skipped (not reported).
     * 
     * @return true if the event should not be reported
     */
    private boolean shouldAnalyticsBeSkipped() {
        // Since && binds tighter than ||, the last term is zero percent with a non-negative
        // duration and an earlier error; any true term skips the report.
        return mIsAdDisplayed
                || mVideoAnalyticsSent
                || TextUtils.isEmpty(mContentVideoUrl)
                || (mPercentagePlayed == 0 && mVideoDuration >= 0) && mPlayingAgainAfterError;
    }

    private void setVideoPlayerLayout(AttributeSet attrs) {
        // Attributes are resolved against the theme; the array is recycled once the integer has
        // been read.
        TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs,
                R.styleable.WSIVideoPlayerWithAdPlayback, 0, 0);
        // The layout variant comes from the videoPlayerLayout attribute. An unknown value leaves
        // mVideoPlayerLayout unchanged.
        int layoutId = typedArray.getInt(R.styleable.WSIVideoPlayerWithAdPlayback_videoPlayerLayout, LAYOUT_DEFAULT);

        switch (layoutId) {
            case LAYOUT_DEFAULT:
                mVideoPlayerLayout = R.layout.video_player_with_advertising;
                break;
            case LAYOUT_VIDEO_AT_THE_TOP:
                mVideoPlayerLayout = R.layout.video_player_with_advertising_player_at_the_top;
                break;

            default:
                break;
        }

        typedArray.recycle();
    }

    private void disablePlaybackControls() {
        // Hiding before detaching the anchor keeps the controller from staying visible without an
        // anchor.
        mVCV.hide();
        mVCV.setAnchorView(null);
    }

    private void enablePlaybackControls() {
        // Re-anchors after a hide, so the controller comes back attached to its holder but not
        // showing.
        disablePlaybackControls();
        mVCV.setAnchorView((ViewGroup) findViewById(R.id.video_player_media_controller_holder));
    }

}
