/*
 * Builds callout content views whose body is a ListView. prepareContentView creates the subclass's
 * adapter from the inflated view's context. It then wraps the view in a content view that binds
 * that adapter to the list and redraws the list rows whenever an update is requested.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belronor.android.framework.R;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentListViewProviderImpl extends
		AbstractWSIMapGeoCalloutContentViewProviderImpl {

	@Override
	protected WSIMapGeoCalloutContentView prepareContentView(View view, WSIMapSettingsHolder settingsManager,
			List<GeoOverlayItem> items, Object data, Bundle savedInstanceState, WSIMapController mapController) {
		// The adapter is created before the wrapper, so the list already has its data when
		// construction finishes.
		return new WSIMapGeoCalloutContentViewWithListView(
				view,
				settingsManager,
				createListAdapter(view.getContext(), settingsManager, items), 
				savedInstanceState);
	}
	
	protected abstract ListAdapter createListAdapter(Context context, WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> items);

	private static final class WSIMapGeoCalloutContentViewWithListView extends WSIMapGeoCalloutContentView {

		private ListView mListView;
		
		private WSIMapGeoCalloutContentViewWithListView(View content, WSIMapSettingsHolder settingsManager,
				ListAdapter adapter, Bundle savedInstanceState) {
			super(content, settingsManager, savedInstanceState);
			// The inflated layout must contain a ListView with id geo_callout_content; a layout
			// without it fails here with IllegalArgumentException instead of later with a null
			// reference.
			mListView = (ListView) content.findViewById(R.id.geo_callout_content);
			if (mListView == null) {
				throw new IllegalArgumentException("Layout must contain ListView with following id: " + //$NON-NLS-1$ 
						"geo_callout_content"); //$NON-NLS-1$
			}
			mListView.setAdapter(adapter);
		}

		@Override
		protected void updateView() {
			// invalidateViews redraws the existing rows from the adapter's current data without
			// replacing the adapter.
			mListView.invalidateViews();
		}
		
	}
	
}
