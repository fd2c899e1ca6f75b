/*
 * Fetches and parses the details of a tapped early-warning storm cell for its callout.
 * getLoadDataURL builds the request from the services settings and the storm id of the first
 * overlay item. createXmlDataLoadController returns a parser whose content handler fills one
 * EWSDStormCellDetails from the attributes of the root Details element; getParseResult hands that
 * object back.
 */
package com.belronor.android.framework.map.overlay.geodata;

import android.sax.RootElement;
import android.sax.StartElementListener;

import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellDetails;
import com.belronor.android.framework.map.overlay.geodata.model.GeoOverlayItem;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;

/**
 * Loads the details of the first tapped storm cell,
 * {@code <Details HotStormIndex="" .../>} from serviceUrl + serviceId + "/StormCells/{id}/Details".
 */
class EWSDStormCellDetailsDataXmlLoaderImpl extends AbstractWSIMapGeoCalloutContentDataXmlLoaderImpl {

	@Override
	protected String getLoadDataURL(WSIMapSettingsHolder settingsManager, List<GeoOverlayItem> overlayItems) {
		WSIMapServicesSettings servicesSettings = settingsManager.getSettings(WSIMapServicesSettings.class);
		// Only the first item counts. The list must not be empty and its first object must be an
		// EWSDStormCell, or get(0) or the cast throws. No separator is added between the services
		// URL and the service id.
		return servicesSettings.getServicesUrl() + servicesSettings.getServiceId() + "/StormCells/"
				+ overlayItems.get(0).getGeoObject().asEWSDStormCell().getStormId() + "/Details";
	}

	@Override
	protected XmlDataParser createXmlDataLoadController() {
		return new XmlDataParser() {
			// Stays null until the Details start tag is handled.
			private EWSDStormCellDetails mDetails;

			@Override
			public ContentHandler getDataContentHandler() {
				RootElement root = new RootElement("Details");
				root.setStartElementListener(new StartElementListener() {
					@Override
					public void start(Attributes attributes) {
						Map<String, Float> values = new HashMap<String, Float>();
						for (int i = 0; i < attributes.getLength(); i++) {
							// Every attribute becomes a float under its local name;
							// ParserUtils.floatValue is given 0f as its second argument. For
							// example, HotStormIndex="7.5" is stored as 7.5f.
							values.put(attributes.getLocalName(i), ParserUtils.floatValue(attributes.getValue(i), 0f));
						}
						mDetails = new EWSDStormCellDetails(values);
					}
				});
				return root.getContentHandler();
			}

			@Override
			public Object getParseResult() {
				return mDetails;
			}
		};
	}
}
