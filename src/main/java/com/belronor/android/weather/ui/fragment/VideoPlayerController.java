/*
 * Drives one player with IMA ads. The constructor sets the content path and, for a non-empty video
 * URL, asks for a pre-roll at once. requestAds either sends an ad request with the player as
 * display container, or resumes the content directly when no ad is due or there is no ad URL.
 * Loaded ads go through onAdsManagerLoaded and onAdEvent, which pause the content while an ad runs
 * and resume it afterwards. An ad error drops the manager and resumes the content. onStartVideo
 * lets the player's play button run a due ad first.
 */
package com.belronor.android.weather.ui.fragment;

import android.text.TextUtils;
import android.util.Log;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.weather.ui.videoplayer.VideoStartDelegate;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerWithAdPlayback;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

/**
 * Plays a content video in a player with ad playback: a pre-roll from the ad URL first, when one is
 * needed, then the content. An ad is needed at the start and again after
 * {@link #setAdRequestNeeded(boolean)}; a failed ad goes straight to the content.
 */
public class VideoPlayerController implements AdEvent.AdEventListener, AdErrorEvent.AdErrorListener,
		AdsLoader.AdsLoadedListener, VideoStartDelegate
{
	private static final String TAG = VideoPlayerController.class.getSimpleName();

	private final WSIVideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;
	private final String mAdsUrl;
	private final AdsLoader mAdsLoader;
	private AdsManager mAdsManager;
	private boolean mIsAdPlaying;
	/**
	 * True at start, so the first play gets a pre-roll; cleared as soon as a request is sent, and
	 * set again only through setAdRequestNeeded.
	 */
	private boolean mAdRequestNeeded = true;
	private String mVideoUrl;

	/**
	 * Starts the video at once when its URL is known.
	 */
	public VideoPlayerController(WSIVideoPlayerWithAdPlayback videoPlayerWithAdPlayback, String adsUrl, String videoUrl,
			String title)
	{
		mVideoPlayerWithAdPlayback = videoPlayerWithAdPlayback;
		mAdsUrl = adsUrl;
		// This object is both the loader's loaded listener and its error listener, so request
		// failures reach onAdError as well.
		mAdsLoader = ImaSdkFactory.getInstance().createAdsLoader(videoPlayerWithAdPlayback.getContext());
		mAdsLoader.addAdsLoadedListener(this);
		mAdsLoader.addAdErrorListener(this);
		// Registers this object so the player's play button goes through onStartVideo.
		videoPlayerWithAdPlayback.setStartVideoCallback(this);
		// The content path is set before any ad request, so resumeContentAfterAdPlayback has
		// something to play.
		setContentVideoAndTitle(videoUrl, title);
		if (!TextUtils.isEmpty(videoUrl))
		{
			requestAds();
		}
	}

	public boolean isAdPlaying()
	{
		return mIsAdPlaying;
	}

	public AdsManager getAdsManager()
	{
		return mAdsManager;
	}

	public WSIVideoPlayerWithAdPlayback getVideoPlayerWithAdPlayback()
	{
		return mVideoPlayerWithAdPlayback;
	}

	public void savePosition()
	{
		mVideoPlayerWithAdPlayback.savePosition();
	}

	public void setAdRequestNeeded(boolean adRequestNeeded)
	{
		mAdRequestNeeded = adRequestNeeded;
	}

	public void setContentVideoAndTitle(String videoUrl, String title)
	{
		mVideoUrl = videoUrl;
		mVideoPlayerWithAdPlayback.setContentVideoPath(videoUrl, title);
	}

	/**
	 * Requests the pre-roll when one is needed and there is an ad URL; otherwise plays the content.
	 */
	public void requestAds()
	{
		if (mAdRequestNeeded && !TextUtils.isEmpty(mAdsUrl))
		{
			// Cleared before the request is sent, so a second call, or a play tap while the ad
			// loads, goes to the content instead of asking again.
			mAdRequestNeeded = false;
			ImaSdkFactory factory = ImaSdkFactory.getInstance();
			AdDisplayContainer container = factory.createAdDisplayContainer();
			container.setPlayer(mVideoPlayerWithAdPlayback);
			container.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());
			AdsRequest request = factory.createAdsRequest();
			request.setAdTagUrl(mAdsUrl);
			request.setAdDisplayContainer(container);
			request.setContentProgressProvider(mVideoPlayerWithAdPlayback.getContentProgressProvider());
			mAdsLoader.requestAds(request);
		}
		else
		{
			// With no ad due, or no ad URL, the content plays at once.
			mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
		}
	}

	/**
	 * The play button of a stopped video: a needed ad is played first.
	 */
	@Override
	public boolean onStartVideo()
	{
		// Example: the first tap on a stopped video, with an ad URL and content URL set, sends the
		// request and returns true, so the controller does not start playback itself. The next tap
		// finds the flag cleared and returns false, and the controller starts the content.
		if (mAdRequestNeeded && !TextUtils.isEmpty(mAdsUrl) && !TextUtils.isEmpty(mVideoUrl))
		{
			requestAds();
			return true;
		}
		return false;
	}

	@Override
	public void onAdsManagerLoaded(AdsManagerLoadedEvent event)
	{
		mAdsManager = event.getAdsManager();
		mAdsManager.addAdEventListener(this);
		mAdsManager.addAdErrorListener(this);
		// init makes the manager load its ads; start waits for the LOADED event.
		mAdsManager.init();
	}

	@Override
	public void onAdEvent(AdEvent event)
	{
		if (AppConfigInfo.DEBUG)
		{
			Log.d(TAG, "onAdEvent :: " + event.getType());
		}
		switch (event.getType())
		{
			case LOADED:
				mAdsManager.start();
				break;
			case CONTENT_PAUSE_REQUESTED:
				// mIsAdPlaying tracks the pause and resume requests, so isAdPlaying tells whether
				// the content is paused for an ad.
				mIsAdPlaying = true;
				mVideoPlayerWithAdPlayback.pauseContentForAdPlayback();
				break;
			case CONTENT_RESUME_REQUESTED:
				mIsAdPlaying = false;
				mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
				break;
			case ALL_ADS_COMPLETED:
				destroyAdsManager();
				break;
			default:
				break;
		}
	}

	@Override
	public void onAdError(AdErrorEvent event)
	{
		if (AppConfigInfo.DEBUG)
		{
			Log.d(TAG, "onAdError :: " + event.getError().getMessage());
		}
		// Handles errors both from the loader and from a running manager. Any manager is dropped
		// and the content resumes, so a failed ad goes straight to the video.
		destroyAdsManager();
		mIsAdPlaying = false;
		mVideoPlayerWithAdPlayback.resumeContentAfterAdPlayback();
	}

	private void destroyAdsManager()
	{
		// Null-checked because both ALL_ADS_COMPLETED and an error can reach here, and an error
		// may come before any manager exists.
		if (mAdsManager != null)
		{
			mAdsManager.destroy();
			mAdsManager = null;
		}
	}
}
