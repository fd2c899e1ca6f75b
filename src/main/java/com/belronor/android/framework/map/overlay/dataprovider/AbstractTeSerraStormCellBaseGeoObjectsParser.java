/*
 * Turns each storm-cell element of a SAX-parsed feed into a StormCellBase object.
 * initGeoObjectElement takes one builder from the subclass and attaches end-of-text listeners for
 * valid time, direction, speed and storm id, plus the shared longitude/latitude listeners. It then
 * lets the subclass register its own children on the same element. When a storm-cell element
 * closes, the builder's collected fields become an object, shouldAddStormCell decides whether it
 * is kept, and the builder is reset for the next cell. Subclasses supply the element names, the
 * date format and the builder.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBase;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;

abstract class AbstractTeSerraStormCellBaseGeoObjectsParser extends
		AbstractTeSerraGeoObjectsParser {

	AbstractTeSerraStormCellBaseGeoObjectsParser(String overlayIdentifier,
			String overlayCategoryIdentifier, GeoDataType dataType,
			boolean isDeclutteringEnabled) {
		super(overlayIdentifier, overlayCategoryIdentifier, dataType,
				isDeclutteringEnabled);
	}

	@Override
	protected final void initGeoObjectElement(
			Element geoObjectElementParent, final GeoDataType dataType) {
		// initializing storm cell element
		Element stormCellElement = geoObjectElementParent
				.getChild(getStormCellElementName());
		// A single builder serves every storm cell of the parse: the child listeners fill it as
		// the document is read and the end listener consumes it, so one cell's values must not
		// reach the next.
		final StormCellBaseBuilder stormCellBuilder = createStormCellBuilder();
		stormCellElement.setEndElementListener(new EndElementListener() {
			
			@Override
			public void end() {
				StormCellBase stormCell = stormCellBuilder
						.setGeoDataType(dataType).build();
				if (shouldAddStormCell(stormCell)) {
					addParsedGeoObject(stormCell);
				}
				// The reset runs whether or not the cell was kept, so a rejected cell leaves no
				// fields behind for the following one.
				stormCellBuilder.reset();
			}
		});
		
		registerLongitudeLatitudeListeners(stormCellElement, stormCellBuilder);
		
		// initializing time element
		stormCellElement.getChild(getValidTimeElementName())
				.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						stormCellBuilder.setValidTime(ParserUtils.dateValue(
								body, getDateFormatForValidTime()));
					}
				});
		
		// initializing direction element
		stormCellElement.getChild(getDirectionElementName())
				.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						// Direction is turned by half a circle: a body of "90" gives (90+180)%360
						// = 270, "270" gives 450%360 = 90, and a value read as 0 becomes 180.
						stormCellBuilder.setDirection((ParserUtils.floatValue(
								body, 0f) + 180f) % 360f);
					}
				});
		
		// initializing speed element
		stormCellElement.getChild(getSpeedElementName())
				.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						stormCellBuilder.setSpeed(ParserUtils.floatValue(body,
								0f));
					}
				});
		
		// initializing stormId element
		stormCellElement.getChild(getStormIdElementName())
				.setEndTextElementListener(new EndTextElementListener() {
					@Override
					public void end(String body) {
						stormCellBuilder.setStormId(body);
					}
				});
		
		// This runs after the common listeners are set, so subclass-specific children go on the
		// same element and feed the same builder.
		initStormCellElementDetails(stormCellElement, stormCellBuilder);
	}

	protected abstract String getStormCellElementName();

	protected abstract SimpleDateFormat getDateFormatForValidTime();

	protected abstract StormCellBaseBuilder createStormCellBuilder();

	protected abstract void initStormCellElementDetails(
			Element stormCellElement, StormCellBaseBuilder stormCellBuilder);

	protected abstract String getValidTimeElementName();

	protected abstract String getDirectionElementName();

	protected abstract String getSpeedElementName();

	protected abstract String getStormIdElementName();
	
	/**
	 * Called once for each completed cell; the default keeps every cell.
	 */
	protected boolean shouldAddStormCell(StormCellBase stormCell) {
		return true;
	}
}
