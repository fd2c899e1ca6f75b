package com.belronor.android.framework.app.settings.advertising;

import android.sax.Element;
import android.sax.StartElementListener;
import android.sax.TextElementListener;

import org.xml.sax.Attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One configured ad: its provider, its id at that provider, its parameters and the ad to fall
 * back to when it fails, read from
 * {@code <Advertising provider="..." id="..."><Parameter name="...">value</Parameter></Advertising>}.
 */
public class Advertising {

    /**
     * Told of each ad read from the config.
     */
    public interface OnAdvertisingParsed {
        void onAdvertisingParsed(Advertising advertising);
    }

    private final String mProvider;
    private final String mId;
    /**
     * Keeps config order. A repeated parameter name keeps its first position with the last value.
     */
    private final Map<String, String> mAdParams = new LinkedHashMap<String, String>();
    private Advertising mFallback;

    public Advertising(String provider, String id) {
        mProvider = provider;
        mId = id;
    }

    public String getProvider() {
        return mProvider;
    }

    public String getId() {
        return mId;
    }

    public Map<String, String> getAdParams() {
        return mAdParams;
    }

    /**
     * The ad to show when this one fails, or null.
     */
    public Advertising getFallback() {
        return mFallback;
    }

    /**
     * initParser never sets this.
     */
    public void setFallback(Advertising fallback) {
        mFallback = fallback;
    }

    /**
     * Reads the ads of an {@code <Advertising>} element and hands each to the listener.
     */
    public static void initParser(Element element, final OnAdvertisingParsed listener) {
        // One-slot array so both listeners share the ad being read. Parameter values always go to
        // the latest started ad.
        final Advertising[] current = new Advertising[1];
        element.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                current[0] = new Advertising(attributes.getValue("", "provider"), attributes.getValue("", "id"));
                // The listener receives the ad before its Parameters are read, so it must keep the
                // reference. Its map fills in afterwards.
                listener.onAdvertisingParsed(current[0]);
            }
        });
        element.getChild("Parameter").setTextElementListener(new TextElementListener() {
            private String mName;

            @Override
            public void start(Attributes attributes) {
                mName = attributes.getValue("", "name");
            }

            @Override
            public void end(String value) {
                // A Parameter without a name attribute is stored under a null key.
                current[0].mAdParams.put(mName, value);
            }
        });
    }
}
