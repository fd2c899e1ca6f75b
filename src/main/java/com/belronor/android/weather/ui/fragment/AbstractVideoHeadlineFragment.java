/*
 * Base for headline screens that play a video with pre-roll ads above a collapsible title and
 * description. Subclasses set the URL, ad URL, title and description fields, then call the init
 * methods on the inflated content. initVideoPlayerView hands those fields to a
 * VideoPlayerController. The description's expanded state is held in the title view's selected
 * flag. The background comes from the shared background image provider through onCacheImageReady.
 * Content errors show a toast and record whether the network was down at that moment.
 */
package com.belronor.android.weather.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.app.ui.fragment.WSIAppFragment;
import com.belronor.android.framework.app.ui.widget.VerticalTranslateAnimationView;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.weather.R;
import com.belronor.android.weather.app.settings.skin.SkinMultiGraphicHeadlines;
import com.belronor.android.weather.app.settings.skin.WeatherAppSkinSettings;
import com.belronor.android.weather.ui.BackgroundImageProvider;
import com.belronor.android.weather.ui.videoplayer.OnContentCompleteListener;
import com.belronor.android.weather.ui.videoplayer.OnContentErrorListener;
import com.belronor.android.weather.ui.videoplayer.WSIVideoPlayerWithAdPlayback;

/**
 * A headline screen with a video player over the headline's title and a description that the title
 * collapses and expands.
 */
public abstract class AbstractVideoHeadlineFragment extends WSIAppFragment implements OnContentCompleteListener,
        OnContentErrorListener, BackgroundImageProvider.BackgroundImageBuildCallback {

    protected String mVideoUrl;
    protected String mAdURL;
    protected String mTitle;
    protected String mDescription;
    protected String mVideoTitle;
    protected WSIVideoPlayerWithAdPlayback mMultiGraphicVideoPlayer;
    protected VideoPlayerController mVPController;
    /** Set when content failed with no network, so tapping the same item tries it again. */
    protected boolean mIsConnectionInterrupted;

    @Override
    public void onContentComplete() {
    }

    @Override
    public void onContentError() {
        mIsConnectionInterrupted = !isNetworkAvailable();
        Toast.makeText(getActivity(), R.string.video_playback_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCacheImageReady(Bitmap image) {
        // Serves both the immediate result from initBackgroundImage and the provider's callback. A
        // null image, or a fragment without a view, leaves the background as it is.
        if (getView() != null && image != null) {
            ((ImageView) getView().findViewById(R.id.video_headline_bg)).setImageBitmap(image);
        }
    }

    @Override
    public Context getAppContext() {
        // The background image provider gets the application, not the activity, as its context.
        return mWsiApp;
    }

    protected void initSkinSettings(View content) {
        SkinMultiGraphicHeadlines skin = mWsiApp.getSettingsManager().getSettings(WeatherAppSkinSettings.class)
                .getMultiGraphicHeadlinesSkin();
        SkinColors title = skin.getTitleColor();
        SkinColors description = skin.getDescriptionColor();
        // A colour missing from the skin is skipped, leaving the layout's own background for that
        // view.
        if (title != null) {
            content.findViewById(R.id.video_headline_title).setBackgroundColor(title.color);
        }
        if (description != null) {
            content.findViewById(R.id.video_headline_description_panel).setBackgroundColor(description.color);
        }
    }

    protected void initBackButton(View content) {
        content.findViewById(R.id.video_headline_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mComponentsProvider.getNavigator().popBackStack();
            }
        });
    }

    protected void initBackgroundImage() {
        // Whatever the provider returns now is applied through onCacheImageReady, which ignores
        // null; this fragment is also passed to the provider as its build callback.
        onCacheImageReady(mComponentsProvider.getBackgroundImageProvider().getBackgroundImage(mWsiApp, true, this));
    }

    /**
     * Shows the title and the description, expanded; tapping the title collapses or expands it.
     */
    protected void initMultiGraphicHeadlinesDescription(final View content, String title, String description) {
        final TextView titleView = (TextView) content.findViewById(R.id.video_headline_title);
        final TextView descriptionView = (TextView) content.findViewById(R.id.video_headline_description);
        final VerticalTranslateAnimationView panel =
                (VerticalTranslateAnimationView) content.findViewById(R.id.video_headline_description_panel);
        final ListView listView = (ListView) content.findViewById(R.id.multi_graphic_headline_view);
        titleView.setText(title);
        descriptionView.setText(description);
        // The title's selected flag is the expanded state. A non-empty description starts expanded
        // with its panel visible; an empty or null one starts collapsed with the panel gone.
        titleView.setSelected(!TextUtils.isEmpty(description));
        panel.setVisibility(titleView.isSelected() ? View.VISIBLE : View.GONE);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at tap time, so each tap flips whatever the current state is.
                toggleDescription(content, titleView, panel, descriptionView, listView);
            }
        });
    }

    /**
     * Collapses the description when it is expanded and expands it when it is collapsed.
     */
    protected void toggleDescription(View view, TextView v, VerticalTranslateAnimationView scrollView,
                                     TextView multiGraphicHeadlineDescriptionView, ListView listView) {
        // A collapsed title (not selected) becomes selected and the panel is told to expand; an
        // expanded one goes the other way.
        boolean expand = isCollapsed(v);
        v.setSelected(expand);
        scrollView.setExpanded(expand);
    }

    protected boolean isCollapsed(TextView v) {
        // Collapsed means the title is not selected; the panel's expanded state is kept in step
        // with that flag.
        return !v.isSelected();
    }

    /**
     * Builds the player's controller, which starts the video ({@link #mVideoUrl}) when it is known.
     */
    protected void initVideoPlayerView(View content) {
        // The fragment listens for content completion and errors before the controller is built,
        // since building it may already send an ad request or resume the content.
        mMultiGraphicVideoPlayer = (WSIVideoPlayerWithAdPlayback) content.findViewById(R.id.video_headline_player);
        mMultiGraphicVideoPlayer.registerOnContentCompleteListener(this);
        mMultiGraphicVideoPlayer.registerOnContentErrorListener(this);
        // mAdURL, mVideoUrl and the titles must be set before this call, because later changes to
        // these fields don't reach the controller. The player title falls back to mTitle when
        // mVideoTitle is null.
        mVPController = new VideoPlayerController(mMultiGraphicVideoPlayer, mAdURL, mVideoUrl,
                mVideoTitle != null ? mVideoTitle : mTitle);
    }

    protected boolean isNetworkAvailable() {
        // Used by onContentError to tell whether the failure came with no connection.
        return ServerConnectivityUtils.isConnectionAvailable(mWsiApp);
    }
}
