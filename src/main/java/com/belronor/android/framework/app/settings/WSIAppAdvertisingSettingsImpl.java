/*
 * Holds the advertising settings from the config's <Advertising> element: whether ads are shown,
 * the video ad URL, targeting class to API key pairs, and an interstitial Advertising.
 * createParser returns a parser that fills these fields as SAX events arrive, and the getters
 * return whatever the parse stored. Before any parse they give false, null, an empty map and null.
 */
package com.belronor.android.framework.app.settings;

import android.content.SharedPreferences;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.advertising.Advertising;
import com.belronor.android.framework.app.settings.advertising.WSIAppAdvertisingSettings;
import com.belronor.android.framework.map.AbstractWSIAppSettingsImpl;
import com.belronor.android.framework.map.AbstractWSIAppSettingsParser;
import com.belronor.android.framework.map.WSIAppSettingsParser;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import org.xml.sax.Attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the {@code <Advertising>} element of the app config.
 */
class WSIAppAdvertisingSettingsImpl extends AbstractWSIAppSettingsImpl implements WSIAppAdvertisingSettings {
    private boolean mDisplay;
    private String mVideoAdsURL;
    /**
     * Keeps targetings in the order of their Targeting elements; a repeated class overwrites the
     * value but keeps its first position.
     */
    private final Map<String, String> mAdTargetings = new LinkedHashMap<String, String>();
    private Advertising mInterstitial;

    WSIAppAdvertisingSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    @Override
    public WSIAppSettingsParser createParser() {
        return new AbstractWSIAppSettingsParser<Advertising>() {
            @Override
            protected String getTargetElementName() {
                return "Advertising";
            }

            @Override
            protected void onParseElementStart(Attributes attributes) {
                // parseBoolean gives true only for "true" in any letter case, so display="TRUE"
                // shows ads while a missing attribute (null) or display="yes" gives false.
                mDisplay = Boolean.parseBoolean(attributes.getValue("", "display"));
                // Null when the attribute is absent.
                mVideoAdsURL = attributes.getValue("", "videoAdsURL");
            }

            @Override
            protected void initSettingsElement(Element element) {
                // Each <Targeting class="..." apiKey="..."/> child adds one pair, with both
                // attributes read from the empty namespace.
                element.getChild("Targeting").setStartElementListener(new StartElementListener() {
                    @Override
                    public void start(Attributes attributes) {
                        mAdTargetings.put(attributes.getValue("", "class"), attributes.getValue("", "apiKey"));
                    }
                });
                // Only an <Advertising> nested in <Interstitial> is handed to
                // Advertising.initParser; its callback stores the parsed object, so a later one
                // replaces an earlier one.
                Advertising.initParser(element.getChild("Interstitial").getChild("Advertising"),
                        new Advertising.OnAdvertisingParsed() {
                            @Override
                            public void onAdvertisingParsed(Advertising advertising) {
                                mInterstitial = advertising;
                            }
                        });
            }
        };
    }

    @Override
    public boolean shouldDisplayAdvertising() {
        return mDisplay;
    }

    @Override
    public String getVideoAdsURL() {
        return mVideoAdsURL;
    }

    @Override
    public Map<String, String> getAdTargetings() {
        // Returns the live map, not a copy.
        return mAdTargetings;
    }

    @Override
    public Advertising getInterstitialAdvertising() {
        return mInterstitial;
    }
}
