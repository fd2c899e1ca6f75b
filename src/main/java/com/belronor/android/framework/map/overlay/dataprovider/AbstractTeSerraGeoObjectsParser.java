/*
 * Turns overlay feed documents into geo objects through android.sax listeners. getContentHandler
 * builds a GeoObjects root and lets the subclass register its object element; those listeners
 * build objects and pass them to addParsedGeoObject. The object list and the set of taken points
 * are fields, so a second document handled by the same instance appends to the first and is
 * decluttered against it.
 */
package com.belronor.android.framework.map.overlay.dataprovider;

import android.sax.Element;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;

import com.belronor.android.framework.map.overlay.geodata.GeoDataType;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObject;
import com.belronor.android.framework.map.overlay.geodata.model.GeoObjectBuilder;
import com.belronor.android.framework.map.settings.MapConfigInfo;
import com.belronor.android.framework.utils.ParserUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.xml.sax.ContentHandler;

/**
 * Parses one overlay's feed, {@code <GeoObjects>...</GeoObjects>}, into geo objects; subclasses
 * say how each object element reads. With decluttering on, an object at the same point (to two
 * decimals of a degree) as one kept before is dropped.
 */
public abstract class AbstractTeSerraGeoObjectsParser {

	private static final String E_ROOT = "GeoObjects";
	private static final String E_LONGITUDE = "LON";
	private static final String E_LATITUDE = "LAT";

	private final String mOverlayIdentifier;
	private final String mOverlayCategoryIdentifier;
	private final GeoDataType mDataType;
	private final boolean mIsDeclutteringEnabled;
	private final List<GeoObject> mGeoObjects = new ArrayList<GeoObject>();
	/**
	 * Keys of kept points, latitude then longitude, each to two decimals, for example "51.51
	 * -0.13".
	 */
	private final Set<String> mTakenPoints = new HashSet<String>();

	AbstractTeSerraGeoObjectsParser(String overlayIdentifier, String overlayCategoryIdentifier,
			GeoDataType dataType, boolean isDeclutteringEnabled) {
		mOverlayIdentifier = overlayIdentifier;
		mOverlayCategoryIdentifier = overlayCategoryIdentifier;
		mDataType = dataType;
		mIsDeclutteringEnabled = isDeclutteringEnabled;
	}

	/**
	 * A handler for one feed document.
	 */
	public ContentHandler getContentHandler() {
		RootElement root = new RootElement(E_ROOT);
		// The root is new on each call, but parsed objects and taken points carry over in the
		// fields.
		initGeoObjectElement(root, mDataType);
		return root.getContentHandler();
	}

	/**
	 * The objects parsed so far.
	 */
	public List<GeoObject> getParsedGeoObjects() {
		// The live list, not a copy: further parsing adds to what the caller already holds.
		return mGeoObjects;
	}

	protected abstract void initGeoObjectElement(Element geoObjectElementParent, GeoDataType dataType);

	protected void addParsedGeoObject(GeoObject geoObject) {
		// When decluttering is off, the set is never touched. When it is on, add returns false for
		// a key already present, so the first object at a rounded point is kept and later ones are
		// dropped. For example, 51.5071,-0.1276 and 51.5090,-0.1320 both give "51.51 -0.13".
		// Locale.US keeps the decimal point from becoming a comma.
		if (mIsDeclutteringEnabled && !mTakenPoints.add(String.format(Locale.US, "%.2f %.2f",
				geoObject.getPosition().latitude, geoObject.getPosition().longitude))) {
			if (MapConfigInfo.DEBUG) {
				Log.d(getClass().getSimpleName(), mOverlayIdentifier + "/" + mOverlayCategoryIdentifier
						+ ": decluttered " + geoObject.getPosition());
			}
			return;
		}
		mGeoObjects.add(geoObject);
	}

	/**
	 * Reads the object's point from its LON and LAT children (degrees).
	 */
	protected void registerLongitudeLatitudeListeners(Element element, final GeoObjectBuilder builder) {
		// Both listeners write into the same builder. The subclass decides when that builder
		// yields an object.
		element.getChild(E_LONGITUDE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				// Read as float, so positions carry float precision before any rounding in
				// addParsedGeoObject.
				builder.setLongitude(ParserUtils.floatValue(body, 0f));
			}
		});
		element.getChild(E_LATITUDE).setEndTextElementListener(new EndTextElementListener() {
			@Override
			public void end(String body) {
				builder.setLatitude(ParserUtils.floatValue(body, 0f));
			}
		});
	}
}
