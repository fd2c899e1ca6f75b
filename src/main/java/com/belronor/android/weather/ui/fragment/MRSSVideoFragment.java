/*
 * Plays one video, with optional ads, from fragment arguments, over a themed background and a
 * metadata bar showing the title, date, time and a live label. initializeContent reads the
 * arguments and pops the back stack when no video URL is given. Otherwise it builds the
 * background, the metadata and the player, then registers for MediaPlayer prepared events.
 * Background bitmaps, whether built at once or delivered later through the provider callback, are
 * posted to the UI thread handler and applied in handleMessage. The player height comes first from
 * the width and height arguments and again from the real video size once the media is prepared.
 */
package com.belronor.android.weather.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.settings.skin.BackgroundImage;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.BackgroundImageProvider;
import com.belronor.android.weather.ui.SplashScreenController;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerWithAdPlayback;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MRSSVideoFragment extends WSIAppFragment implements BackgroundImageProvider.BackgroundImageBuildCallback,
		MediaPlayer.OnPreparedListener
{
	/**
	 * What handleMessage matches to set the background view; both initBackgroundImage and
	 * onCacheImageReady send it with a Drawable as obj.
	 */
	private static final int	MSG_SET_BACKGROUND_IMAGE		= 4097;

	private static final String TAG = MRSSVideoFragment.class.getName();
	private static final String PATTERN_DATE_FORMAT				= "EEE, dd MMMM";

	private WSIVideoPlayerWithAdPlayback	mWsiVideoPlayerWithAdPlayback;
	private VideoPlayerController mVPController;
	private TextView				mLiveLabel;
	private ViewGroup				mMetadataBar;
	private double mHeightToWidthRatio;
	/**
	 * Recorded in onPause so that onResume resumes whatever was paused, the ad or the content;
	 * before the first pause it is false, so content is resumed.
	 */
	private boolean isAdPlaying = false;

	@Override
	protected DestinationEndPoint getScreenId()
	{
		return DestinationEndPoint.VIDEO_PLAYER;
	}

	@Override
	protected int getLayout()
	{
		return R.layout.fragment_video_player;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (mVPController != null)
		{
			// The choice is sampled here, since onResume cannot ask again once playback is paused.
			isAdPlaying = mVPController.isAdPlaying();
			if (isAdPlaying)
			{
				if (mVPController.getAdsManager() != null)
					mVPController.getAdsManager().pause();
			}
			else
			{
				// On the content path the controller saves its position before the content is
				// paused; onResume mirrors this with resumeContentAfterAdPlayback.
				mVPController.savePosition();
				mVPController.getVideoPlayerWithAdPlayback().pauseContentForAdPlayback();
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		if (getActivity() instanceof SplashScreenController)
		{
			SplashScreenController ssc = (SplashScreenController) getActivity();
			ssc.hideSplash();
		}
		if (mVPController != null)
		{
			// Uses the state captured by the last onPause rather than querying the controller.
			if (isAdPlaying)
			{
				if (mVPController.getAdsManager() != null)
					mVPController.getAdsManager().resume();
			}
			else
				mVPController.getVideoPlayerWithAdPlayback().resumeContentAfterAdPlayback();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// The layout is switched before super runs; it reads getView(), so the view must already
		// exist.
		initLayoutForScreenOrientation(newConfig.orientation);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void initializeContent(LayoutInflater inflater, View content)
	{
		super.initializeContent(inflater, content);

		// Returning here leaves mVPController and the view fields unset, so onPause and onResume
		// skip all player work.
		if (getArguments() == null)
		{
			mComponentsProvider.getNavigator().popBackStack();
			return;
		}

		String videoURL = getArguments().getString("param_video_url");
		if (TextUtils.isEmpty(videoURL))
		{
			mComponentsProvider.getNavigator().popBackStack();
			return;
		}

		// Both the ads URL and the title may be missing; they are passed on as they are.
		String videoAdsURL = getArguments().getString("param_ads_video_url");
		String title = getArguments().getString("param_multi_graphic_headline_title");

		// initMetadata must run before the prepared listener is registered, because onPrepared
		// uses mMetadataBar and mLiveLabel, which it sets.
		initBackgroundImage();
		initMetadata(content);
		initVideoPlayer(content, videoURL,videoAdsURL,title);
		mWsiVideoPlayerWithAdPlayback.registerOnMediaPlayerPreparedListener(this);
		initBackButton(content);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		boolean result = false;
		switch (msg.what)
		{
			case MSG_SET_BACKGROUND_IMAGE:
				if (AppConfigInfo.DEBUG)
				{
					Log.d(mTag, "handleMessage :: set background image (MSG_SET_BACKGROUND_IMAGE)");
				}
				// Makes a fresh, mutated copy from the constant state, so changes to this
				// background do not reach other drawables sharing that state.
				Drawable bgImage = ((Drawable) msg.obj).getConstantState().newDrawable().mutate();
				// The view can be gone by the time the message is handled; the image is then
				// dropped.
				if (bgImage != null && getView() != null)
				{
					ImageView backgroundImage = (ImageView) getView().findViewById(R.id.video_player_fragment_bg);
					if (backgroundImage != null)
					{
						// setBackground exists only from API 16; older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
						{
							backgroundImage.setBackground(bgImage);
						}
						else
						{
							backgroundImage.setBackgroundDrawable(bgImage);
						}
					}
				}
				// The message counts as handled even when no view could be updated, so it never
				// reaches super.
				result = true;
				break;
			default:
				result = super.handleMessage(msg);
		}
		return result;
	}

	/**
	 * Null bitmaps are ignored. A later image posts a second message, which replaces the
	 * background set by initBackgroundImage.
	 */
	@Override
	public void onCacheImageReady(Bitmap bitmapImage)
	{
		if (bitmapImage != null)
		{
			Message.obtain(mUiThreadHandler, MSG_SET_BACKGROUND_IMAGE, new BitmapDrawable(getResources(), bitmapImage))
					.sendToTarget();
		}
	}

	// Implementation of BackgroundImageBuildCallback interface for BackgroundImageProvider

	@Override
	public Context getAppContext()
	{
		return mWsiApp;
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// A non-positive duration is treated as a live stream: the bar and label are shown even if
		// initMetadata hid the bar. A known duration hides the label even if the live argument was
		// set.
		if (mp.getDuration() <= 0)
		{
			mMetadataBar.setVisibility(View.VISIBLE);
			mLiveLabel.setVisibility(View.VISIBLE);
		}
		else
		{
			mLiveLabel.setVisibility(View.GONE);
		}
		// The ratio from the decoded video replaces the one from the arguments. For example,
		// 1280x720 gives 0.5625, which on a 1080 px wide display yields 607 px.
		mHeightToWidthRatio = getHeightToWidthRatio(mp);
		mWsiVideoPlayerWithAdPlayback.setVideoPlayerHeight(getVideoPlayerHeightFromHeightToWidthRatio(mHeightToWidthRatio));
	}

	private void initVideoPlayer(View rootView, final String videoURL, final String videoAdsURL,final String title)
	{
		mWsiVideoPlayerWithAdPlayback = (WSIVideoPlayerWithAdPlayback) rootView
				.findViewById(R.id.fragment_video_player_content);
		// The controller takes the ads URL before the content URL.
		mVPController = new VideoPlayerController(mWsiVideoPlayerWithAdPlayback,videoAdsURL,videoURL,title);
		// Only portrait sets an initial height from the arguments; landscape keeps the height from
		// the layout until onPrepared runs.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			mWsiVideoPlayerWithAdPlayback.setVideoPlayerHeight(getVideoPlayerHeightFromMRSS());
		}
	}

	private void initBackgroundImage()
	{
		// Passes this as the callback, so a bitmap that is not ready now can still arrive through
		// onCacheImageReady.
		Bitmap bg = mComponentsProvider.getBackgroundImageProvider().getBackgroundImage(mWsiApp, true, this);

		// Fallback: builds the theme's main background from its image resource, if any, and the
		// skin background colour.
		if (bg == null)
		{
			UITheme uiTheme = mWsiApp.getSettingsManager().<WSIAppUiSettings> getSettings(WSIAppUiSettings.class)
					.getUITheme();
			BackgroundImage bgImage = uiTheme.getMainBackgroundImageInfo(mWsiApp);

			int backgroundColor = mWsiApp.getSettingsManager().<WeatherAppSkinSettings> getSettings(WeatherAppSkinSettings.class)
					.getBackgroundColor();
			// -1 is passed when the theme has no background image info.
			int imageResId = bgImage != null ? bgImage.imageResourceId : -1;
			bg = ((BitmapDrawable) uiTheme.getMainBackgroundDrawable(getResources(), imageResId, backgroundColor)).getBitmap();
		}
		// Posted even on the synchronous path, so that every background is applied in
		// handleMessage.
		Message.obtain(mUiThreadHandler, MSG_SET_BACKGROUND_IMAGE, new BitmapDrawable(bg)).sendToTarget();
	}

	private void initLayoutForScreenOrientation(int screenOrientation)
	{
		// Orientation values other than landscape and portrait leave the layout unchanged.
		switch (screenOrientation)
		{
		case Configuration.ORIENTATION_LANDSCAPE:
			if (AppConfigInfo.DEBUG)
			{
				Log.d(TAG, "initLayoutForScreenOrientation :: ORIENTATION_LANDSCAPE");
			}
			initLandscapeView();
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			if (AppConfigInfo.DEBUG)
			{
				Log.d(TAG, "initLayoutForScreenOrientation :: ORIENTATION_PORTRAIT");
			}
			initPortraitView();
			break;
		default:
			break;
		}
	}

	/**
	 * Full-screen mode hides the close button and the metadata bar, lets the player fill the
	 * parent's height and puts black behind it.
	 */
	private void initLandscapeView()
	{
		getView().findViewById(R.id.video_player_fragment_close_button).setVisibility(View.GONE);
		getView().findViewById(R.id.video_player_fragment_metadata_bar).setVisibility(View.GONE);
		mWsiVideoPlayerWithAdPlayback.initLandscapeLayout();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWsiVideoPlayerWithAdPlayback.getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		mWsiVideoPlayerWithAdPlayback.setLayoutParams(lp);
		mWsiVideoPlayerWithAdPlayback.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
	}

	/**
	 * Restores the close button and the metadata bar, even if initMetadata had hidden the bar, and
	 * makes the player background transparent so the fragment background shows.
	 */
	private void initPortraitView()
	{
		getView().findViewById(R.id.video_player_fragment_close_button).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.video_player_fragment_metadata_bar).setVisibility(View.VISIBLE);
		mWsiVideoPlayerWithAdPlayback.initPortraitLayout();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWsiVideoPlayerWithAdPlayback.getLayoutParams();
		lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		mWsiVideoPlayerWithAdPlayback.setLayoutParams(lp);
		mWsiVideoPlayerWithAdPlayback.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
	}

	private void initBackButton(View content)
	{
		content.findViewById(R.id.video_player_fragment_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mComponentsProvider.getNavigator().popBackStack();
			}
		});
	}

	/**
	 * Re-reads the title argument itself rather than receiving it from initializeContent.
	 */
	private  void initMetadata(View content)
	{
		String title = getArguments().getString("param_multi_graphic_headline_title");

		mMetadataBar = (ViewGroup) content.findViewById(R.id.video_player_fragment_metadata_bar);
		TextView titleView = (TextView) content.findViewById(R.id.video_title);
		if (!TextUtils.isEmpty(title))
		{
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}

		// -1 means no date, so both the date and the time views stay in their layout state.
		long dateMillis = getArguments().getLong("param_multi_graphic_headline_date_time", -1);
		if (dateMillis != -1)
		{
			Date date = new Date(dateMillis);

			String dateString = getDateString(date);
			String timeString =  getTimeString(date);

			TextView dateView = (TextView) content.findViewById(R.id.video_date);
			TextView timeView = (TextView) content.findViewById(R.id.video_time);
			dateView.setVisibility(View.VISIBLE);
			dateView.setText(dateString);
			timeView.setVisibility(View.VISIBLE);
			timeView.setText(timeString);
		}

		mLiveLabel = (TextView) content.findViewById(R.id.video_live_label);
		// The live flag wins: the bar stays visible even without a title or date. Otherwise the
		// bar is hidden only when both the title and the date are absent.
		if (getArguments().getBoolean("param_multi_graphic_headline_is_live", false))
		{
			mLiveLabel.setVisibility(View.VISIBLE);
		}
		else if (TextUtils.isEmpty(title) && dateMillis == -1)
		{
			mMetadataBar.setVisibility(View.GONE);
		}
	}

	/**
	 * A width of 0, including a missing argument, gives ratio 0 and so the default portrait
	 * height.
	 */
	private int  getVideoPlayerHeightFromMRSS()
	{
		int contentWidth = getArguments().getInt("param_multi_graphic_headline_video_width", 0);
		int contentHeight = getArguments().getInt("param_multi_graphic_headline_video_height", 0);

		if (contentWidth == 0)
		{
			return getVideoPlayerHeightFromHeightToWidthRatio(0d);
		}
		else
		{
			// Floating-point division: 360 / 640 gives 0.5625, whereas integer division would give
			// 0 and fall back to the default height.
			double ratio = contentHeight / (double) contentWidth;
			return getVideoPlayerHeightFromHeightToWidthRatio(ratio);
		}
	}

	private int getVideoPlayerHeightFromHeightToWidthRatio(double ratio)
	{
		int returnValue;

		// Ratio 0 yields 0, which always falls below the minimum check and becomes the default
		// height.
		if (ratio != 0d)
		{
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

			// Scales the display width in pixels and truncates the result; for example, a ratio of
			// 0.75 on 720 px gives 540.
			returnValue = (int) (ratio * displayMetrics.widthPixels);
		}
		else
		{
			returnValue = 0; // some default value
		}

		// Any result below the minimum is replaced by the standard portrait height, not raised to
		// the minimum.
		if (returnValue < getResources().getDimensionPixelSize(R.dimen.video_player_fragment_player_min_height_portrait))
		{
			returnValue = getResources().getDimensionPixelSize(R.dimen.video_player_fragment_player_height_portrait);
		}

		return returnValue;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateString(Date date)
	{
		String dateString = null;
		if (date != null)
		{
			// Formats as abbreviated weekday, two-digit day and full month name in the default
			// locale.
			SimpleDateFormat dateFormat = new SimpleDateFormat(PATTERN_DATE_FORMAT);
			dateString = dateFormat.format(date);
		}
		return dateString;
	}

	@SuppressLint("SimpleDateFormat")
	private String getTimeString(Date date)
	{
		String timeString = null;
		if (date != null)
		{
			// Follows the device's 12- or 24-hour setting.
			DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(getActivity());
			timeString = timeFormat.format(date);
		}
		return timeString;
	}

	private double getHeightToWidthRatio(MediaPlayer mp)
	{
		int width = mp.getVideoWidth();
		int height = mp.getVideoHeight();

		// A zero width returns 0 so that callers fall back to the default height instead of
		// dividing by zero.
		return width == 0d ? 0d : (double)height / (double) width;
	}

}
