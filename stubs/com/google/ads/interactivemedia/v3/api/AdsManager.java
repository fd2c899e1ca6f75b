// Stand-in for the IMA SDK's AdsManager: plays its one ad through the app's VideoAdPlayer and reports the ad's events
// (the end of the ad after a main-looper post, as the SDK does).
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the IMA SDK, this stub plays the ad tag URL itself as the ad's media, fires LOADED inside
 * init() rather than later, and reports nothing for onPause() and onResume(), where the IMA SDK
 * reports PAUSED and RESUMED events.
 */
public class AdsManager implements VideoAdPlayer.VideoAdPlayerCallback {
    private final AdsRequest mRequest;
    private final VideoAdPlayer mPlayer;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> mEventListeners = new ArrayList<AdEvent.AdEventListener>();
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

    AdsManager(AdsRequest request) {
        mRequest = request;
        mPlayer = request.getAdDisplayContainer().getPlayer();
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void init() {
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        mPlayer.addCallback(this);
        mPlayer.loadAd(mRequest.getAdTagUrl());
        mPlayer.playAd();
    }

    public void pause() {
        mPlayer.pauseAd();
    }

    public void resume() {
        mPlayer.resumeAd();
    }

    public void destroy() {
        mPlayer.removeCallback(this);
    }

    @Override
    public void onPlay() {
        fire(AdEvent.AdEventType.STARTED);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onEnded() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fire(AdEvent.AdEventType.COMPLETED);
                fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
                fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            }
        });
    }

    @Override
    public void onError() {
        final AdErrorEvent event = new AdErrorEvent(new AdError("ad playback failed: " + mRequest.getAdTagUrl()));
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(mErrorListeners)) {
                    listener.onAdError(event);
                }
            }
        });
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(mEventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
