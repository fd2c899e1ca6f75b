/*
 * Supplies the early-warning storm cell feed's details to
 * AbstractTeSerraStormCellBaseGeoObjectsParser through its hooks. These are the CELL element name,
 * the TIME, DIR, SPD and ID child names, a UTC format for reading TIME, and a fresh
 * EWSDStormCellBuilder. It also adds a handler for an ICON child whose integer text is stored on
 * that builder. That handler casts its builder argument to EWSDStormCellBuilder, so it only works
 * with the builder that createStormCellBuilder returns.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndTextElementListener;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.EWSDStormCellBuilder;
import com.belronor.android.framework.map.overlay.geodata.model.GeoDataItemsFactory;
import com.belronor.android.framework.map.overlay.geodata.model.StormCellBaseBuilder;
import com.belronor.android.framework.utils.ParserUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parser for the early-warning storm cells: {@code <CELL><LON/><LAT/><TIME>yyyy-MM-dd'T'HH:mm:ss'Z'
 * </TIME><DIR/><SPD/><ID/><ICON/></CELL>}.
 */
class TeSerraEWSDStormCellGeoObjectsParser extends AbstractTeSerraStormCellBaseGeoObjectsParser {

	/**
	 * Keep this per parser instance rather than static, because SimpleDateFormat holds mutable
	 * state while it parses.
	 */
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	TeSerraEWSDStormCellGeoObjectsParser(String overlayIdentifier, String overlayCategoryIdentifier,
			GeoDataType dataType, boolean isDeclutteringEnabled) {
		super(overlayIdentifier, overlayCategoryIdentifier, dataType, isDeclutteringEnabled);
		// The 'Z' in the pattern is a quoted literal, not a zone, so without this line the time
		// would be read in the device's default zone. With it, text ending "T12:00:00Z" means
		// 12:00 UTC.
		mDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	@Override
	protected String getStormCellElementName() {
		return "CELL";
	}

	@Override
	protected SimpleDateFormat getDateFormatForValidTime() {
		return mDateFormat;
	}

	@Override
	protected StormCellBaseBuilder createStormCellBuilder() {
		return GeoDataItemsFactory.createEWSDStormCellBuilder();
	}

	@Override
	protected void initStormCellElementDetails(Element stormCellElement, final StormCellBaseBuilder stormCellBuilder) {
		// ParserUtils.intValue is given 0 as its second argument. The cast needs the builder to be
		// an EWSDStormCellBuilder.
		stormCellElement.getChild("ICON").setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				((EWSDStormCellBuilder) stormCellBuilder).setIcon(ParserUtils.intValue(body, 0));
			}
		});
	}

	@Override
	protected String getValidTimeElementName() {
		return "TIME";
	}

	@Override
	protected String getDirectionElementName() {
		return "DIR";
	}

	@Override
	protected String getSpeedElementName() {
		return "SPD";
	}

	@Override
	protected String getStormIdElementName() {
		return "ID";
	}
}
