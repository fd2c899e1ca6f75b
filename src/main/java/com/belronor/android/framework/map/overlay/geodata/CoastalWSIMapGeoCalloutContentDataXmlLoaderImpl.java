/*
 * Fetches marine forecast text for coastal polygons. getLoadDataURL joins the service URL, the
 * service id, the forecast path and the comma-separated UG codes of up to 30 items. The parser
 * gathers the ReportText bodies under Marine/Forecast into one string, which loadData returns as
 * the result.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.text.TextUtils;

import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

class CoastalWSIMapGeoCalloutContentDataXmlLoaderImpl extends AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl {

	
	private static final String DESCRIPTION_REQUEST_URL_SUFFIX = "/Marine/Forecast/"; //$NON-NLS-1$
	private static final String E_MARINE = "Marine"; //$NON-NLS-1$
	private static final String E_REPORT_TEXT = "ReportText"; //$NON-NLS-1$
	private static final String E_FORECAST = "Forecast"; //$NON-NLS-1$
	
	@Override
	protected XmlDataParser createXmlDataLoadController() {
		return new CoastalXmlDataParserImpl();
	}
	
	@Override
	protected String getLoadDataURL(WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> overlayItems) {
		WSIMapServicesSettings servicesSettings = settingsManager.getSettings(WSIMapServicesSettings.class);
		String serviceUrl = servicesSettings.getServicesUrl();
		String servicesId = servicesSettings.getServiceId();
		// Both values are required; if either is empty or null, the method throws
		// IllegalArgumentException before any request is made.
		if (TextUtils.isEmpty(serviceUrl) || TextUtils.isEmpty(servicesId)) {
			throw new IllegalArgumentException("Service URL and service ID can't be empty: " + //$NON-NLS-1$
					"serviceUrl = " + serviceUrl + "; servicesId = " + servicesId //$NON-NLS-1$ //$NON-NLS-2$
				);
		}
		StringBuilder sb = new StringBuilder();
		sb.append(serviceUrl);
		// The URL and the id are joined with no separator inserted, and the suffix supplies its
		// own leading slash.
		sb.append(servicesId);
		sb.append(DESCRIPTION_REQUEST_URL_SUFFIX);
		// at most 30 descriptions are requested at once
		int availableItemsCount = Math.min(overlayItems.size(), 30);
		for (int i = 0;	i < availableItemsCount; i++) {
			sb.append(overlayItems.get(i).getGeoObject().asCoastalPolygon().getUgCode());
			// Commas go only between codes, so codes A, B and C give "A,B,C"; an empty list gives
			// a URL that ends in "/Forecast/".
			if (i < availableItemsCount - 1) {
				sb.append(","); //$NON-NLS-1$
			}
		}
		return sb.toString();
	}
	
	private static class CoastalXmlDataParserImpl implements XmlDataParser {
	
		/**
		 * Stays null until a Marine root element starts, and in that case getParseResult returns
		 * null, for example when the response has a different root.
		 */
		private StringBuilder mDescription;

		@Override
		public Object getParseResult() {
			return mDescription == null ? null : mDescription.toString();
		}
		
		@Override
		public ContentHandler getDataContentHandler() {
			RootElement root = new RootElement(E_MARINE);
			root.setStartElementListener(new StartElementListener() {
				
				@Override
				public void start(Attributes attributes) {
					if (mDescription == null) {
						mDescription = new StringBuilder();
					}
					// Cleared at each root start, so a reused handler does not append to text from
					// an earlier document.
					mDescription.delete(0, mDescription.length());
				}
			});
			Element reportText = root.getChild(E_FORECAST).getChild(E_REPORT_TEXT);
			reportText.setEndTextElementListener(new EndTextElementListener() {
				
				@Override
				public void end(String body) {
					// Several ReportText elements are appended in document order with nothing
					// placed between them.
					mDescription.append(body);
				}
			});
			return root.getContentHandler();
		}
	}
	
}
