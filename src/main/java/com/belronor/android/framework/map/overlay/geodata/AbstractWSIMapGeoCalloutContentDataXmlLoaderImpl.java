/*
 * Loads callout content by downloading an XML document and running it through a SAX handler.
 * loadData asks the subclass for a fresh parser, builds the request URL from the settings and the
 * selected items, and streams the response into the parser's ContentHandler. It then returns
 * whatever the parser collected, and connection or parse failures propagate as the declared
 * exceptions.
 */
package com.belronor.android.framework.map.overlay.geodata;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.WSIMapGeoCalloutContentDataLoader;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.util.List;

import org.xml.sax.ContentHandler;

abstract class AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl implements WSIMapGeoCalloutContentDataLoader {
	
	protected final String mTag = getClass().getSimpleName();
	
	@Override
	public Object loadData(WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> overlayItems)
			throws XmlParseException, ConnectionException {
		// A new parser on each call keeps the results of separate loads apart.
		XmlDataParser controller = createXmlDataLoadController();
		ServerConnectivityUtils.loadAndParseXml(
				getLoadDataURL(settingsManager, overlayItems),
				controller.getDataContentHandler(),
				false);
		// This is read after loadAndParseXml returns, so by then the handler has processed the
		// response.
		return controller.getParseResult();
	}

	protected abstract String getLoadDataURL(WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> overlayItems);
	
	protected abstract XmlDataParser createXmlDataLoadController();
	
	/**
	 * The two methods work as a pair on one instance: the handler fills state that getParseResult
	 * then reports.
	 */
	protected static interface XmlDataParser {
		
		public ContentHandler getDataContentHandler();
		
		public Object getParseResult();
		
	}
	
}
