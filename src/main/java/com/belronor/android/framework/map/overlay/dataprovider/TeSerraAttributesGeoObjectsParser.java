package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;

import org.xml.sax.Attributes;

/**
 * Parser for the feeds whose objects are one element each with their values as attributes:
 * {@code <OBJECT lat="" lon="" .../>}, or {@code points="lat lon,..."} for an area or a track.
 */
class TeSerraAttributesGeoObjectsParser extends AbstractTeSerraGeoObjectsParser {

	/**
	 * Only direct children of the parent element with this exact, case-sensitive name become
	 * objects.
	 */
	private static final String E_OBJECT = "OBJECT";

	TeSerraAttributesGeoObjectsParser(String overlayIdentifier, String overlayCategoryIdentifier,
			GeoDataType dataType, boolean isDeclutteringEnabled) {
		super(overlayIdentifier, overlayCategoryIdentifier, dataType, isDeclutteringEnabled);
	}

	@Override
	protected void initGeoObjectElement(Element geoObjectElementParent, final GeoDataType dataType) {
		// The whole object is read from the start tag's attributes, so any child content is
		// ignored. Each matching element adds exactly one object.
		geoObjectElementParent.getChild(E_OBJECT).setStartElementListener(new StartElementListener() {
			@Override
			public void start(Attributes attributes) {
				addParsedGeoObject(GeoDataItemsFactory.createGeoObject(dataType, attributes));
			}
		});
	}
}
