/*
 * A list adapter that shows video headline items, each row with a title, an optional duration, a
 * thumbnail and a highlight on the one selected row. getView inflates a row once, keeps its child
 * views in a ViewHolder stored as the view tag, then populateView fills them for the requested
 * position. setSelectedItem stores the highlighted position and calls notifyDataSetChanged so
 * visible rows rebind. The selected position starts at 0, so the first row is highlighted until
 * another is chosen.
 */
package com.belronor.android.weather.ui.adapter.headline;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.app.rss.MRSSItem;
import com.belronor.android.framework.app.rss.RSSItem;
import com.belronor.android.framework.app.rss.RSSThumbnail;
import com.belronor.android.framework.app.utils.WSIPicasso;
import com.belronor.android.weather.R;

import java.util.ArrayList;
import java.util.List;

public class MultiGraphicHeadlineAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
    private List<RSSItem> mActiveHeadlineItems;
    private int mSelectedItemPosition;
    
    /**
     * Keeps the caller's list by reference; getCount and getItem read it directly.
     */
    public MultiGraphicHeadlineAdapter(Context context, List<RSSItem> activeHeadlineItems) {
    	mInflater = LayoutInflater.from(context);
    	mActiveHeadlineItems  = activeHeadlineItems;
    }
	
	@Override
	public int getCount() {
		return mActiveHeadlineItems.size();
	}

	@Override
	public RSSItem getItem(int position) {
		return mActiveHeadlineItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // children are looked up once; recycled rows reuse the holder from their tag.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.multi_graphic_headline_list_item, null);
            viewHolder.mHeadlineTitle =  (TextView) convertView.findViewById(R.id.headline_item_title);
            viewHolder.mHeadlineDuration = (TextView) convertView.findViewById(R.id.headline_item_duration);
            viewHolder.mHeadlineIcon = (ImageView) convertView.findViewById(R.id.headline_item_icon);
            viewHolder.mSelectedIndicator = convertView.findViewById(R.id.headline_list_item_selector_indicator);
            viewHolder.mBGView = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        populateView(position, viewHolder);
		return convertView;
	}

    public void setSelectedItem(int selectedPosition) {
        mSelectedItemPosition = selectedPosition;
        notifyDataSetChanged();
    }
    
    public int getSelectedItemPosition() {
	   return mSelectedItemPosition;
	}

	/**
	 * Swaps in an empty list and resets the selection to 0, but does not call notifyDataSetChanged
	 * itself, so the list view redraws only on a later notify, such as from setSelectedItem.
	 */
	public void clear() {
		mActiveHeadlineItems = new ArrayList<RSSItem>();
		mSelectedItemPosition = 0;
	}
	
    private void populateView(final int position,  ViewHolder viewHolder) {
        // Each item is converted with asMRSSItem so that thumbnail and video content can be read.
        final MRSSItem headlineItem = getItem(position).asMRSSItem();

        viewHolder.mHeadlineTitle.setText(headlineItem.getTitle());
        
        final String videoDuration = getVideoDuration(headlineItem);
        // An empty string means no known duration, and the duration view is removed from the
        // layout.
        if (TextUtils.isEmpty(videoDuration)) {
        	viewHolder.mHeadlineDuration.setVisibility(View.GONE);
        } else {
        	viewHolder.mHeadlineDuration.setText(videoDuration);
        	viewHolder.mHeadlineDuration.setVisibility(View.VISIBLE);
        }

        
        final RSSThumbnail thumbnail = headlineItem.getThumbnail();
        // The placeholder is set explicitly when there is no usable URL, so a recycled row never
        // keeps the previous item's image.
        if (thumbnail != null && !TextUtils.isEmpty(thumbnail.getUrl())) {
        	WSIPicasso.with(mInflater.getContext())
        	.load(thumbnail.getUrl())
        	.error(mInflater.getContext().getResources().getDrawable(R.drawable.video_missing))
        	.into(viewHolder.mHeadlineIcon);
        	
        }
        else {
        	viewHolder.mHeadlineIcon.setImageResource(R.drawable.video_missing);
        }

        // Both branches set the indicator and background, because a recycled row may still carry
        // the selected look.
        if (mSelectedItemPosition == position) {
        	viewHolder.mSelectedIndicator.setVisibility(View.VISIBLE);
        	viewHolder.mBGView.setBackgroundResource(R.color.wsi_multi_graphic_headline_item_bg);
        } else {
        	viewHolder.mSelectedIndicator.setVisibility(View.INVISIBLE);
        	viewHolder.mBGView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
    
    /**
     * Returns "" when there is no item, no video content or a zero duration. Otherwise it splits
     * seconds into h, m and s: 3725 gives "1:02:05", 125 gives "2:05" and 45 gives "0:45".
     */
    private String getVideoDuration(final MRSSItem mrssItem) {
    	String videoDuration = "";
    	
		if (mrssItem != null && mrssItem.getVideoContent(mInflater.getContext()) != null) {
    		final int duration = mrssItem.getVideoContent(mInflater.getContext()).getDuration();
			
			if (duration != 0) {
				int h = (int) Math.floor(duration / 3600);
				int m = (int) Math.floor(duration % 3600 / 60);
				int s = (int) Math.floor(duration % 3600 % 60);
				if (h > 0) {
					videoDuration = String.format("%d:%02d:%02d", h, m, s);
				} else {
					if (m > 0) {
						videoDuration = String.format("%d:%02d", m, s);
					} else {
						videoDuration = String.format("0:%02d", s);
					}
				}
			}
    	}

    	return videoDuration;
    }

	private static class ViewHolder {
    	private TextView mHeadlineTitle;
    	private TextView mHeadlineDuration;
    	private ImageView mHeadlineIcon;
    	private View mSelectedIndicator;	
    	private View mBGView;
    }
	
}
