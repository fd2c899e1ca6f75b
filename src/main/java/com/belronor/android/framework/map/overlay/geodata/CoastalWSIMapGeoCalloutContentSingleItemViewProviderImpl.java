/*
 * Builds the callout for a single coastal polygon. The first item's fill colour, at reduced alpha,
 * tints the row. The description's text colour is chosen against that tint blended over the
 * callout background. The loaded data must be a String; otherwise no content view is created and
 * null is returned.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ResourceUtils;

import java.util.List;

class CoastalWSIMapGeoCalloutContentSingleItemViewProviderImpl extends AbstractWSIMapGeoCalloutContentViewProviderImpl {
	
	/**
	 * 128 out of 255 gives roughly half opacity.
	 */
	private static final int ROW_BACKGROUND_ALPHA = 128;

	@Override
	protected int getGeoCalloutContentViewLayout() {
		return R.layout.geo_callout_coastal_content_layout;
	}

	@Override
	protected WSIMapGeoCalloutContentView prepareContentView(View view, WSIMapSettingsHolder settingsManager,
			List<GeoOverlayItem> items, Object data, Bundle savedInstanceState,
			WSIMapController mapController) {
		// Only the first item is used, and an empty list throws IndexOutOfBoundsException here.
		GeoOverlayItem item = items.get(0);
		int backgroundColor = ResourceUtils.applyAlpha(item.asPolygonOverlayItem().getStyle(settingsManager).fillColor, ROW_BACKGROUND_ALPHA);
		View row = view.findViewById(R.id.gc_coastal_row);
		row.setBackgroundColor(backgroundColor);
		
		int calloutBackground = view.getContext().getResources().getColor(R.color.geo_callout_background);
		// The text colour is chosen from the colour the user actually sees, the half-transparent
		// tint over the background, not from the tint alone.
		int textColor = ResourceUtils.getTextColor(ResourceUtils.blendColors(backgroundColor, calloutBackground));
		TextView desc = (TextView) view.findViewById(R.id.geo_callout_costal_desc);
		desc.setTextColor(textColor);
		
		WSIMapGeoCalloutContentView contentView = null;
		// When data is null or not a String, instanceof is false and the method returns null.
		if (data instanceof String) {
			desc.setText((String) data);
			contentView = new WSIMapGeoCalloutContentView(view, settingsManager, savedInstanceState);
		}
		return contentView;
	}

}
