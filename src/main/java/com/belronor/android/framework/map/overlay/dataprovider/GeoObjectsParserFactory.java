package com.belronor.android.framework.map.overlay.dataprovider;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

/**
 * Creates the parser of a geo overlay's feed by the overlay's data type.
 */
public final class GeoObjectsParserFactory {

	/**
	 * Not instantiable; only the static factory method is used.
	 */
	private GeoObjectsParserFactory() {
	}

	/**
	 * @param filter keeps or drops lightning strikes; null keeps them all
	 */
	public static AbstractTeSerraGeoObjectsParser createParser(String overlayIdentifier, String categoryIdentifier,
			GeoDataType dataType, boolean isDeclutteringEnabled, GeoOverlayFilter filter) {
		// A null dataType throws NullPointerException here. A new GeoDataType falls to the
		// attributes parser, so it also needs a case in GeoDataItemsFactory.createGeoObject or
		// parsing throws.
		switch (dataType) {
			// Only this parser takes the filter; other kinds ignore it.
			case LIGHTNING:
				return new TeSerraLightningGeoObjectsParser(overlayIdentifier, categoryIdentifier, dataType,
						isDeclutteringEnabled, filter);
			case EWSD_STORM_CELL:
				return new TeSerraEWSDStormCellGeoObjectsParser(overlayIdentifier, categoryIdentifier, dataType,
						isDeclutteringEnabled);
			default:
				return new TeSerraAttributesGeoObjectsParser(overlayIdentifier, categoryIdentifier, dataType,
						isDeclutteringEnabled);
		}
	}
}
