/*
 * Looks up places on the location server by name or by point. Both searches build a request path
 * and pass it to load. load sets up a SAX listener that turns each Location element into a
 * WSILocation and appends it to a list. It then fetches and parses the response from the services
 * URL plus the path. A fresh list and root element are made for each call, so calls share no parse
 * state.
 */
package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Finds places at the location server, by name or by point. The server answers
 * {@code <Locations><Location id="" name="" region="" country="" lat="" lng=""/>...</Locations>}
 * to {@code locations/search?q=text} and {@code locations/nearest?ll=lat,lng} under
 * {@link WSIMapServicesSettings#getServicesUrl()}.
 */
public class LocationSearchProvider {
    private final WSIApp mApp;

    public LocationSearchProvider(WSIApp app) {
        mApp = app;
    }

    /**
     * The places whose names match the text; none for a blank text.
     */
    public List<WSILocation> searchLocation(String text, Context context) throws ConnectionException,
            XmlParseException {
        // A null or blank query returns a new empty list without contacting the server.
        if (text == null || text.trim().isEmpty()) {
            return new ArrayList<WSILocation>();
        }
        try {
            // The query is trimmed and URL-encoded, so "New York " becomes "q=New+York".
            return load("locations/search?q=" + URLEncoder.encode(text.trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // The UTF-8 charset is always supported, so this is rethrown unchecked instead of
            // being declared.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The place nearest to the point.
     */
    public List<WSILocation> searchLocationByCoordinates(float latitude, float longitude)
            throws ConnectionException, XmlParseException {
        // The floats are turned to text with Float.toString, so 51.5 and -0.12 give
        // "ll=51.5,-0.12".
        return load("locations/nearest?ll=" + latitude + "," + longitude);
    }

    private List<WSILocation> load(String path) throws ConnectionException, XmlParseException {
        // Filled by the start listener as Location elements are read, in document order.
        final List<WSILocation> locations = new ArrayList<WSILocation>();
        RootElement root = new RootElement("Locations");
        Element location = root.getChild("Location");
        location.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // A missing or non-numeric lat or lng makes parseDouble throw. Missing text
                // attributes become null fields.
                locations.add(new WSILocation(attributes.getValue("", "id"), attributes.getValue("", "name"),
                        attributes.getValue("", "region"), attributes.getValue("", "country"),
                        Double.parseDouble(attributes.getValue("", "lat")),
                        Double.parseDouble(attributes.getValue("", "lng"))));
            }
        });
        // The path is appended with no separator, so the services URL must end in "/" for the
        // request to reach locations/....
        ServerConnectivityUtils.loadAndParseXml(mApp.getSettingsManager().getSettings(WSIMapServicesSettings.class)
                .getServicesUrl() + path, root.getContentHandler(), false);
        return locations;
    }
}
