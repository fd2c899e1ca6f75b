/*
 * Registers SAX callbacks that build a Lightning object for each LIGHTNING child of the parent
 * element, reusing one builder that is reset after every strike. Only coordinates are read,
 * through the inherited longitude/latitude listeners. A strike is added to the parsed results when
 * no filter was given or when the filter accepts it.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.Lightning;
import com.belronor.android.framework.map.overlay.geodata.model.LightningBuilder;
import com.belronor.android.framework.map.settings.geodata.GeoOverlayFilter;

class TeSerraLightningGeoObjectsParser extends AbstractTeSerraGeoObjectsParser {
	
	private static final String E_LIGHTNING = "LIGHTNING";

	/**
	 * Optional; when it is null, every strike is kept.
	 */
	private GeoOverlayFilter mFilter;
	
	TeSerraLightningGeoObjectsParser(String overlayIdentifier,
			String overlayCategoryIdentifier, GeoDataType dataType,
			boolean isDeclutteringEnabled, GeoOverlayFilter filter) {
		super(overlayIdentifier, overlayCategoryIdentifier, dataType,
				isDeclutteringEnabled);
		mFilter = filter;
	}

	@Override
	protected void initGeoObjectElement(Element geoObjectElementParent,
			final GeoDataType dataType) {
		// initializing lightning element
		Element lightingElement = geoObjectElementParent.getChild(E_LIGHTNING);
		final LightningBuilder lightingBuilder = GeoDataItemsFactory.createLightingBuilder();
		lightingElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				Lightning lightning = lightingBuilder.build();
				if (shouldAddLightning(lightning)) {
					addParsedGeoObject(lightning);
				}
				// The reset also runs for rejected strikes, so their coordinates never carry over
				// into the next element.
				lightingBuilder.reset();
			}
		});
		
		registerLongitudeLatitudeListeners(lightingElement, lightingBuilder);
		
	}
	
	private boolean shouldAddLightning(Lightning lightning) {
		// Short-circuit: filter is only called when a filter object exists.
		return mFilter == null || mFilter.filter(lightning);
	}

}
