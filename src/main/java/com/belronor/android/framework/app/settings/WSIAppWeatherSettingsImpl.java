/*
 * Keeps the lightning clip region from the Weather element's LightningClipRegion child. Its
 * listener parses the centre and radius into fields, and the getters return them unchanged. All
 * three values are 0.0 until that child has been parsed.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import org.xml.sax.Attributes;

/**
 * Reads {@code <Weather><LightningClipRegion latitude="" longitude="" radiusMiles=""/></Weather>}.
 */
class WSIAppWeatherSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppWeatherSettings {
    /**
     * In miles, as read from radiusMiles; no unit conversion is done.
     */
    private double mRadiusMiles;
    private double mCenterLatitude;
    private double mCenterLongitude;

    WSIAppWeatherSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<Double>() {
            @Override
            protected String getTargetElementName() {
                return "Weather";
            }

            @Override
            protected void initSettingsElement(Element element) {
                // Only this child is read. The Weather element has no start handler, so its own
                // attributes are ignored.
                element.getChild("LightningClipRegion").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        // Each value goes through Double.parseDouble, so a missing attribute
                        // throws. Fields are set in order, so a failure on longitude or radius
                        // leaves latitude already updated.
                        mCenterLatitude = Double.parseDouble(attributes.getValue("", "latitude"));
                        mCenterLongitude = Double.parseDouble(attributes.getValue("", "longitude"));
                        mRadiusMiles = Double.parseDouble(attributes.getValue("", "radiusMiles"));
                    }
                });
            }
        };
    }

    @Override
    public double getLightningClipRegionRadius() {
        return mRadiusMiles;
    }

    @Override
    public double getLightningClipRegionCenterLatitude() {
        return mCenterLatitude;
    }

    @Override
    public double getLightningClipRegionCenterLongitude() {
        return mCenterLongitude;
    }
}
