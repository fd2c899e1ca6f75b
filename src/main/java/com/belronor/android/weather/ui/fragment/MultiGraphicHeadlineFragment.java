/*
 * Plays headline videos listed in an MRSS feed whose URL, title, description and ad URL come from
 * the fragment arguments. initMultiGraphicHeadlineContent builds one RSSFeedConfigInfo and asks
 * the global RSS provider to update it. The fragment is registered with that provider from
 * onAttach to onDetach and picks its own feed out of onUpdated by that config. Tapping a row, or a
 * video ending or failing while the network is up, moves the selection. A new selection hands that
 * item's video URL and title to the player controller and requests ads unless an ad is playing.
 * After the last item playback wraps to the first. Collapsing the description hides the list only
 * when it is too short to show one row.
 */
package com.belronor.android.weather.ui.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.belronor.android.framework.app.rss.GlobalRSSDataProvider;
import com.belronor.android.framework.app.rss.RSSDataType;
import com.belronor.android.framework.app.rss.RSSDataUpdatesListener;
import com.belronor.android.framework.app.rss.RSSFeed;
import com.belronor.android.framework.app.rss.RSSFeedConfigInfo;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.settings.AppConfigInfo;
import com.belronor.android.framework.app.ui.widget.VerticalTranslateAnimationView;
import com.belronor.android.framework.utils.DestinationEndPoint;
import com.belronor.android.weather.R;
import com.belronor.android.weather.ui.adapter.headline.MultiGraphicHeadlineAdapter;
import com.belronor.android.weather.ui.videoplayer.OnContentErrorListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MultiGraphicHeadlineFragment extends AbstractVideoHeadlineFragment implements RSSDataUpdatesListener,
        OnContentErrorListener {

    private static final String TAG = MultiGraphicHeadlineFragment.class.getName();

    /**
     * The same list object is passed to the adapter, and feed updates refill it in place before
     * notifyDataSetChanged.
     */
    private List<RSSItem> mRSSitems = new ArrayList<>();
    /**
     * Only provider callbacks of this data type are processed.
     */
    private RSSDataType mRSSDataType = RSSDataType.MRSS_HEADLINE;
    private GlobalRSSDataProvider mGlobalRSSDataProvider;
    /**
     * Key used to find this fragment's feed in the provider's result map.
     */
    private RSSFeedConfigInfo mFeedConfigInfo;
    private MultiGraphicHeadlineAdapter mMultiGraphicHeadlineAdapter;

    @Override
    public void onAttach( final Activity activity ) {
        super.onAttach(activity);
        mGlobalRSSDataProvider = mWsiApp.getGlobalRSSDataProvider();
        // A reattached fragment drops the items it showed before, until new data arrives.
        if (mRSSitems != null) {
            mRSSitems.clear();
        }

        if (mMultiGraphicHeadlineAdapter != null) {
            mMultiGraphicHeadlineAdapter.clear();
            mMultiGraphicHeadlineAdapter.notifyDataSetChanged();
        }
        // Pairs with unregisterListener in onDetach, so updates only arrive while attached.
        mGlobalRSSDataProvider.registerListener(this);
    }

    @Override
    public void onDetach() {
        mGlobalRSSDataProvider.unregisterListener(this);
        mFeedConfigInfo = null;
        super.onDetach();
    }

    @Override
    protected void initializeContent(final LayoutInflater inflater, final View content) {
        super.initializeContent(inflater, content);
        initMultiGraphicHeadlineContent(content);
        initSkinSettings(content);
        initBackButton(content);
        initBackgroundImage();

    }

    @Override
    protected DestinationEndPoint getScreenId() {
        return DestinationEndPoint.MULTI_GRAPHIC_HEADLINE;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_video_headline;
    }

    @Override
    protected void toggleDescription(final View view, final TextView v,
                                     final VerticalTranslateAnimationView scrollView, final TextView
                                             multiGraphicHeadlineDescriptionView, final ListView listView) {
        super.toggleDescription(view, v, scrollView, multiGraphicHeadlineDescriptionView, listView);
        // The list is made visible again whenever the description expands, but hidden only if it
        // is too short; see checkAndSetListVisibility.
        if (isCollapsed(v)) {
            checkAndSetListVisibility(view, listView, View.GONE);
        } else {
            checkAndSetListVisibility(view, listView, View.VISIBLE);
        }
    }

    @Override
    public void onPreUpdate( final RSSDataType type ) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onPreUpdate :: type = " + type);
        }
    }

    @Override
    public void onUpdated( final RSSDataType type, final Map<RSSFeedConfigInfo, RSSFeed> rssData ) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onUpdated :: type = " + type);
        }
        // Results for other data types or empty maps are ignored. The lookup by mFeedConfigInfo
        // picks this fragment's feed, and a missing key yields null, which
        // updateMultiGraphicHeadlines ignores.
        if (mRSSDataType == type && (rssData != null && !rssData.isEmpty())) {
            updateMultiGraphicHeadlines(rssData.get(mFeedConfigInfo));
        }
    }

    @Override
    public void onUpdateFailed( final RSSDataType type ) {
        if (AppConfigInfo.DEBUG) {
            Log.d(TAG, "onUpdateFailed :: type = " + type);
        }
    }

    @Override
    public void onContentComplete() {
        super.onContentComplete();
        // Without network the selection stays on the finished video instead of advancing.
        if (isNetworkAvailable()) {
            playNextVideo();
        }
    }

    @Override
    public void onContentError() {
        super.onContentError();
        if (isNetworkAvailable()) {
            playNextVideo();
        }
    }

    private void initMultiGraphicHeadlineContent(final View view) {
        // Without arguments the screen is popped and nothing else is set up, so the adapter stays
        // null.
        if (getArguments() == null) {
            mComponentsProvider.getNavigator().popBackStack();
            return;
        }
        mVideoUrl = "";
        String url = getArguments().getString(
                "param_multi_graphic_headline_mrss_url");
        mTitle = getArguments().getString(
                "param_multi_graphic_headline_title");
        mDescription = getArguments().getString(
                "param_multi_graphic_headline_description");
        mAdURL = getArguments().getString(
                "param_ads_video_url");
        initVideoPlayerView(view);

        RSSFeedConfigInfo.Builder builder = new RSSFeedConfigInfo.Builder();
        // One feed with an empty content type and the headline title as its English name.
        builder.url(url).contentType("")
                .addRSSFeedName(Locale.ENGLISH.getLanguage(), mTitle);

        // The ad tag is only passed as a player parameter when an ad URL is given and a player
        // exists.
        if (!TextUtils.isEmpty(mAdURL) && mMultiGraphicVideoPlayer != null) {
            builder.addRSSFeedPlayerParameters("AdTag", mAdURL);
        }

        mFeedConfigInfo = builder.build();

        Set<RSSFeedConfigInfo> feedsConfig = new HashSet<>();
        feedsConfig.add(mFeedConfigInfo);
        // The provider is asked to update just this one feed; its data comes back through
        // onUpdated.
        mGlobalRSSDataProvider.updateRssData(mRSSDataType, feedsConfig);

        initMultiGraphicHeadlinesDescription(view, mTitle, mDescription);
        final ListView headlineListView =
                (ListView) view.findViewById(R.id.multi_graphic_headline_view);
        headlineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( final AdapterView<?> parent, final View view,
                                     final int position, final long id ) {
                // Tapping the selected row does nothing unless the connection-interrupted flag is
                // set, in which case the row is reselected and the flag is cleared.
                if (isNeedUpdateCurrentPosition(position)) {
                    mIsConnectionInterrupted = false;
                    setHeadlineSelectionPosition(position);
                }
            }
        });
        mMultiGraphicHeadlineAdapter = new MultiGraphicHeadlineAdapter(mWsiApp, mRSSitems);
        headlineListView.setAdapter(mMultiGraphicHeadlineAdapter);
    }

    /**
     * A null feed leaves the list unchanged. After a refresh the adapter's selected position is
     * applied again, so the player gets the video of that row from the new items.
     */
    private void updateMultiGraphicHeadlines( final RSSFeed rssFeed ) {
        if (rssFeed != null) {
            mRSSitems.clear();
            mRSSitems.addAll(rssFeed.getRssItems());
            if (mMultiGraphicHeadlineAdapter != null) {
                mMultiGraphicHeadlineAdapter.notifyDataSetChanged();
                setHeadlineSelectionPosition(mMultiGraphicHeadlineAdapter.getSelectedItemPosition());
            }
        }
    }

    private void playNextVideo() {
        // Advances while a later item exists. Example: with 5 items and selection 2, 4 > 2, so the
        // selection moves to 3. At selection 4 the check fails and the list wraps to 0. The wrap
        // path loads item 0 straight into the player and sets the ad-request-needed flag instead
        // of calling requestAds.
        if (mMultiGraphicHeadlineAdapter.getCount() - 1
                > mMultiGraphicHeadlineAdapter.getSelectedItemPosition()) {
            final int newSelectedPosition =
                    mMultiGraphicHeadlineAdapter.getSelectedItemPosition() + 1;
            scrollMRSSListToPosition(newSelectedPosition);
            setHeadlineSelectionPosition(newSelectedPosition);
        } else {
            this.scrollMRSSListToPosition(0);
            mMultiGraphicHeadlineAdapter.setSelectedItem(0);
            mVPController.setAdRequestNeeded(true);
            if (!mRSSitems.isEmpty() && mRSSitems.get(0).asMRSSItem().getVideoContent(getContext()) != null) {
                String path = mRSSitems.get(0).asMRSSItem().getVideoContent(getContext()).getUrl();
                String title = mRSSitems.get(0).getTitle();
                mMultiGraphicVideoPlayer.setContentVideoPath(path, title);
                mMultiGraphicVideoPlayer.setVideoPlayerPath(path);
                mMultiGraphicVideoPlayer.setVisibilityForProgressView(View.INVISIBLE);
            }
        }
    }

    /**
     * The setSelection call is posted so it runs after the list has handled pending layout;
     * getView() must not be null here.
     */
    private void scrollMRSSListToPosition( final int position ) {
        final ListView headlineListView =
                (ListView) getView().findViewById(R.id.multi_graphic_headline_view);
        headlineListView.post(new Runnable() {
            @Override
            public void run() {
                headlineListView.setSelection(position);
            }
        });
    }

    /**
     * An index at or past the item count, or an item without MRSS video content, only updates the
     * adapter selection and the ads, and the player keeps its previous video.
     */
    private void setHeadlineSelectionPosition( final int position ) {
        mMultiGraphicHeadlineAdapter.setSelectedItem(position);
        if (position < mRSSitems.size()) {
            RSSItem rssItem = mRSSitems.get(position);
            if (rssItem.isMRSSItem() && rssItem.asMRSSItem().getVideoContent(getContext()) != null) {
                mVideoUrl = rssItem.asMRSSItem().getVideoContent(getContext()).getUrl();
                mVideoTitle = rssItem.getTitle();
                mVPController.setContentVideoAndTitle(mVideoUrl, mVideoTitle);
            }
        }
        if (!mVPController.isAdPlaying()) {
            mVPController.requestAds();
        }

    }

    /**
     * True for a different row, or for any row once the connection was interrupted.
     */
    private boolean isNeedUpdateCurrentPosition( final int position ) {
        return mMultiGraphicHeadlineAdapter.getSelectedItemPosition() != position
                || mIsConnectionInterrupted;
    }

    /**
     * Hidden only when the list has been measured and is under 90% of one row's height. Example
     * with a 100 px row: 85 px gives true, 95 px gives false, and 0 px (not laid out yet) gives
     * false.
     */
    private boolean shouldListBeHidden( final ListView listView ) {
        final int minimalListHeight = getResources().getDimensionPixelSize(R.dimen.headline_row_height);
        final int listViewHeight = listView.getHeight();
        return (listViewHeight > 0) && (listViewHeight < minimalListHeight * 0.9);
    }

    private void checkAndSetListVisibility( final View content, final ListView listView, final int visibility ){
        // Posted so list heights are measured first. VISIBLE is always applied, while GONE applies
        // only when shouldListBeHidden is true. The two margin views get the opposite visibility:
        // GONE beside a visible list, VISIBLE when the list is hidden.
        content.post(new Runnable() {
            @Override
            public void run() {
                if (visibility == View.VISIBLE || (visibility == View.GONE && shouldListBeHidden(listView))) {
                    listView.setVisibility(visibility);
                    final int margins = visibility == View.VISIBLE ? View.GONE : View.VISIBLE;
                    content.findViewById(R.id.multi_graphic_headline_margin_view_top).setVisibility(margins);
                    content.findViewById(R.id.multi_graphic_headline_margin_view_bottom).setVisibility(margins);
                    content.requestLayout();
                }
            }
        });

    }
}
