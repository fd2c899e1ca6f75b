/*
 * Sets up a video headline screen from fragment arguments. It reads the video URL, ad URL, title
 * and description, shows the text and the player, and then applies the skin, back button and
 * background. The base initializeContent runs first, then these steps in order.
 */
package com.belronor.android.weather.ui.fragment;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;

public class VideoHeadlineFragment extends AbstractVideoHeadlineFragment {

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.VIDEO_HEADLINE;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_headline;
    }

    @Override
    protected void initializeContent(LayoutInflater inflater, View content) {
        super.initializeContent(inflater, content);

        // A pop inside this step only returns from the helper, so the skin, back button and
        // background steps below still run.
        initMultiGraphicHeadlineContent(content);
        initSkinSettings(content);
        initBackButton(content);
        initBackgroundImage();
    }

    /**
     * Without arguments or with an empty video URL the screen is popped and setup stops.
     */
    private void initMultiGraphicHeadlineContent(View view) {
        if (getArguments() == null) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }

        mVideoUrl = getArguments().getString("param_video_url");
        if (TextUtils.isEmpty(mVideoUrl)) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }

        // The ad URL, title and description may be absent and are then passed on as null.
        mAdURL = getArguments().getString("param_ads_video_url");
        mTitle = getArguments().getString("param_headline_details_title");
        mDescription = getArguments().getString("param_headline_details_description");

        initMultiGraphicHeadlinesDescription(view, mTitle, mDescription);
        initVideoPlayerView(view);
    }
}
