/*
 * Builds headline rows for the daily/hourly layout. The icon stays visible and the play button
 * starts hidden. The background uses a fixed low-severity colour unless the item has the highest
 * priority. When a thumbnail finishes downloading, the icon is swapped for the thumbnail and video
 * holder and the play button is re-checked. The description is filled in and cut to one line after
 * layout if the title wraps.
 */
package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.app.headlines.HeadlineItem;
import com.belronor.android.weather.R;

public class HeadlineItemAdapterDailyHourlyImpl extends HeadlineItemAdapterBaseImpl {

    public HeadlineItemAdapterDailyHourlyImpl(Context context, HeadlineItem.HeadlinesContext headlinesContext) {
        super(context, headlinesContext);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.headline_layout_daily_hourly;
    }

    @Override
    public View getView(final HeadlineItem headlineItem) {
        // super.getView has already run every hook below by the time the click listener is
        // attached.
        final View view = super.getView(headlineItem);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click on the whole row triggers the item's interaction with the stored
                // headlines context.
                headlineItem.performInteraction(mHeadlinesContext);
            }
        });
        return view;
    }

    @Override
    public int getHeadlineItemBackgroundColor(HeadlineItem headlineItem) {
        int rowColor = mContext.getResources().getColor(R.color.daily_hourly_low_severity_headline_background);
        if(headlineItem.isHighestPriority()) {
            rowColor = headlineItem.getBackgroundColor();
        }

        return rowColor;
    }

    @Override
    protected void performAdditionalInitialization(HeadlineItem headlineItem, View root) {
        // The play button is checked here and again after download. Only a playable item with a
        // thumbnail URL shows it, possibly before the image arrives.
        initPlayButtonView(headlineItem, root);
        initTitleAndDescription(headlineItem, root);
    }

    @Override
    protected void performInitializationForThumbnailAbsent(View root) {
        // for daily hourly format we don't need to hide the icon
        root.findViewById(R.id.headline_item_icon).setVisibility(View.VISIBLE);
        // The play button starts hidden; initPlayButtonView only ever shows it, so this is its
        // sole hiding step.
        root.findViewById(R.id.video_play_button).setVisibility(View.GONE);
    }

    @Override
    protected void onThumbnailDownloaded(HeadlineItem headlineItem, View root) {
        // When the thumbnail succeeds, the icon gives way to the thumbnail and its video holder.
        root.findViewById(R.id.headline_item_icon).setVisibility(View.GONE);
        root.findViewById(R.id.headline_item_thumbnail).setVisibility(View.VISIBLE);
        root.findViewById(R.id.headline_item_video_holder).setVisibility(View.VISIBLE);
        initPlayButtonView(headlineItem, root);
    }

    private void initPlayButtonView(HeadlineItem headlineItem, View root) {
        //show/hide video button
        if(headlineItem.hasPlayableContent() && !TextUtils.isEmpty(headlineItem.getThumbnailUrl())) {
            // There is no else branch, so a button shown once stays shown for this view.
            root.findViewById(R.id.video_play_button).setVisibility(View.VISIBLE);
        }
    }

    private void initTitleAndDescription(final HeadlineItem headlineItem, final View root) {
        final TextView headlineDescription = ((TextView) root.findViewById(R.id.headline_item_description));
        headlineDescription.setText(headlineItem.getDescription());

        //Wait until all layouts will be configured
        root.post(new Runnable() {
            @Override
            public void run() {
                TextView headlineTitle = (TextView) root.findViewById(R.id.headline_item_title);
                // A title that wraps to two or more lines limits the description to one line, so
                // both still fit.
                if (headlineTitle.getLineCount() > 1) {
                    headlineDescription.setMaxLines(1);
                    //keep description visible
                }
            }
        });
    }
}
