/*
 * Template for callout content providers. getGeoCalloutContentView inflates the subclass's layout
 * with the system LayoutInflater and passes the root view, items, loaded data and saved state to
 * prepareContentView, which returns the finished content view. Callouts from these providers
 * report that a view holder is required and that they can be cancelled.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belronor.android.framework.map.WSIMapGeoCalloutContentViewProvider;
import com.belronor.android.framework.map.overlay.WSIMapController;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import java.util.List;

abstract class AbstractWSIMapGeoCalloutContentViewProviderImpl implements WSIMapGeoCalloutContentViewProvider {

	@Override
	public final WSIMapGeoCalloutContentView getGeoCalloutContentView(Context context,
			WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> items,
			Object data, Bundle savedInstanceState,
			WSIMapController mapController) {
		LayoutInflater layoutInflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the root is not attached to any view hierarchy here.
		View rootView = layoutInflater.inflate(getGeoCalloutContentViewLayout(), null);
		// The method is final, so subclasses customize only through the layout id and
		// prepareContentView.
		return prepareContentView(rootView, settingsManager, items, data, savedInstanceState, mapController);
	}
	
	@Override
	public boolean isViewHolderRequired() {
		return true;
	}
	
	@Override
	public boolean isCalloutCancelable() {
		return true;
	}
	
	protected abstract int getGeoCalloutContentViewLayout();
	
	protected abstract WSIMapGeoCalloutContentView prepareContentView(View view, WSIMapSettingsHolder settingsManager,
			List<GeoOverlayItem> items, Object data, Bundle savedInstanceState,
			WSIMapController mapController);

}
