/*
 * Holds one mode's map skin colours. initMapSkinElement hooks listeners onto the Map element and
 * its Footer child under a skin element supplied by the caller. Each Map start decides whether the
 * skin that follows belongs to this mode, and a Footer start fills the footer colours only in that
 * case. initSkinSettings has to set the mode id before the parse, because the Map listener
 * compares against it.
 */
package com.belronor.android.framework.map;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.sax.Element;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.skin.SkinColors;
import com.belronor.android.framework.app.settings.skin.SkinMap;
import com.belronor.android.framework.map.settings.WSIMapSettingsHolder;

import org.xml.sax.Attributes;

/**
 * The colours of one settings mode. The config's {@code <Map mode="N">} skin applies to mode N
 * only; one without a mode applies to every mode.
 */
public abstract class WSIMapSkinSettingsImpl extends AbstractWSIAppSettingsImpl {

    private static final String E_MAP = "Map";
    private static final String E_FOOTER = "Footer";
    private static final String A_MODE = "mode";

    private final SkinMap mMapSkin = new SkinMap();
    /**
     * Stays 0 until initSkinSettings runs, and mode="0" matches that value.
     */
    private int mModeId;
    /**
     * Written at every Map start and read by its Footer, so each Map resets the choice made by the
     * one before.
     */
    private boolean mParsingOwnMapSkin;

    protected WSIMapSkinSettingsImpl(WSIApp app, WSIMapSettingsHolder settingsHolder, SharedPreferences prefs) {
        super(app, settingsHolder, prefs);
    }

    void initSkinSettings(int modeId, int dataType) {
        mModeId = modeId;
    }

    public SkinMap getMapSkin() {
        return mMapSkin;
    }

    /**
     * Registers the map skin under the config's skin element.
     */
    protected void initMapSkinElement(Element skinElement) {
        Element mapElement = skinElement.getChild(E_MAP);
        mapElement.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                String mode = attributes.getValue("", A_MODE);
                // With mModeId 2, either mode="2" or no mode attribute makes the skin ours, while
                // mode="1" does not. A non-numeric mode throws NumberFormatException out of the
                // parse.
                mParsingOwnMapSkin = mode == null || Integer.parseInt(mode) == mModeId;
            }
        });
        mapElement.getChild(E_FOOTER).setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                if (mParsingOwnMapSkin) {
                    // A later matching Footer overwrites an earlier one. With both a mode-less Map
                    // and a mode-specific Map in the config, whichever comes last in the document
                    // wins.
                    mMapSkin.footer = readSkinColors(attributes);
                }
            }
        });
    }

    /**
     * Reads the {@code color} and {@code separatorColor} attributes ("#RRGGBB" or "#AARRGGBB").
     */
    protected static SkinColors readSkinColors(Attributes attributes) {
        // Both attributes are required: a missing or malformed one makes Color.parseColor throw.
        return new SkinColors(Color.parseColor(attributes.getValue("", "color")),
                Color.parseColor(attributes.getValue("", "separatorColor")));
    }
}
