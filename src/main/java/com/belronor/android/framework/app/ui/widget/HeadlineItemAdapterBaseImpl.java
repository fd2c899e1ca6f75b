/*
 * Builds a view for one headline. It inflates a layout, sets the icon, title and opaque
 * background, hides the thumbnail and video holder, and starts a Picasso load when a thumbnail URL
 * exists. getView calls the overridable hooks in a fixed order: layout id, the thumbnail-absent
 * setup, the thumbnail load, background colour, then additional initialisation.
 * onThumbnailDownloaded runs later, when the image arrives. Subclasses customise behaviour through
 * these hooks. getDefaultView returns null, so HeadlineAdapter falls back to getView for the first
 * page.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.framework.app.utils.WSIPicasso;
import com.belronor.android.weather.R;

public class HeadlineItemAdapterBaseImpl implements HeadlineItemAdapter {

    protected Context mContext;
    protected HeadlineItem.HeadlinesContext mHeadlinesContext;

    public HeadlineItemAdapterBaseImpl(Context context, HeadlineItem.HeadlinesContext headlinesContext) {
        // Only the application context is stored, so the adapter never keeps an activity alive.
        mContext = context.getApplicationContext();
        mHeadlinesContext = headlinesContext;
    }

    @Override
    public View getView(HeadlineItem headlineItem) {

        LayoutInflater mInflater = LayoutInflater.from(mContext);
        // A null parent means the root's layout params are not applied at inflation; the caller
        // attaches the view later.
        View view = mInflater.inflate(getLayoutId(), null);

        TextView headlineTitle = (TextView) view.findViewById(R.id.headline_item_title);
        ImageView headlineIcon = (ImageView) view.findViewById(R.id.headline_item_icon);
        headlineIcon.setImageResource(headlineItem.getIcon(mContext));
        headlineTitle.setText(headlineItem.getTitle());

        // Thumbnail views are hidden before the URL check, so items without a URL stay hidden.
        // Items with a URL depend on onThumbnailDownloaded to reveal them.
        performInitializationForThumbnailAbsent(view);

        if(!TextUtils.isEmpty(headlineItem.getThumbnailUrl())) {
            // The load is asynchronous, so getView returns before the thumbnail arrives.
            initThumbnail(headlineItem, view);
        }

        view.setBackgroundColor(getHeadlineItemBackgroundColor(headlineItem));
        performAdditionalInitialization(headlineItem, view);
        return view;
    }

    @Override
    public View getDefaultView(HeadlineItem headlineItem) {
        return null;
    }

    protected int getLayoutId() {
        return R.layout.headline_bar_item;
    }

    protected int getHeadlineItemBackgroundColor(HeadlineItem headlineItem) {
        // The OR forces full alpha, so 0x00336699 becomes 0xFF336699 and the row is never
        // transparent.
        return headlineItem.getBackgroundColor() | 0xFF000000;
    }

    protected void performAdditionalInitialization(HeadlineItem headlineItem, View root) {
        // With a thumbnail present, the title is limited to one line.
        if (!TextUtils.isEmpty(headlineItem.getThumbnailUrl())) {
            ((TextView) root.findViewById(R.id.headline_item_title)).setMaxLines(1);
        }
    }

    protected void performInitializationForThumbnailAbsent(View root) {
        root.findViewById(R.id.headline_item_thumbnail).setVisibility(View.GONE);
        root.findViewById(R.id.headline_item_video_holder).setVisibility(View.GONE);
    }

    /**
     * This is a no-op here, so in this class the thumbnail stays hidden even after it loads.
     */
    protected void onThumbnailDownloaded(HeadlineItem headlineItem, View root) {

    }

    protected void initThumbnail(final HeadlineItem headlineItem, final View root) {
        ImageView headlineThumbnail = (ImageView) root.findViewById(R.id.headline_item_thumbnail);

        // Picasso sets the image and then calls onSuccess. A failed load is ignored, and the
        // thumbnail views keep whatever visibility they had.
        WSIPicasso.with(mContext)
                .load(headlineItem.getThumbnailUrl())
                .into(headlineThumbnail, new Callback() {
                    @Override
                    public void onSuccess() {
                        onThumbnailDownloaded(headlineItem, root);
                    }

                    @Override
                    public void onError() {
                    }
                });
    }
}
