package com.belronor.android.framework.app.settings.location;

import android.content.Context;
import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Finds places at the location server, by name or by point. The server answers
 * {@code <Locations><Location id="" name="" region="" country="" lat="" lng=""/>...</Locations>}
 * to {@code locations/search?q=text} and {@code locations/nearest?ll=lat,lng} under
 * {@link WSIMapServicesSettings#getServicesUrl()}.
 */
public class LocationSearchProvider {
    private static final int TIMEOUT_MS = 15000;

    private final WSIApp mApp;

    public LocationSearchProvider(WSIApp app) {
        mApp = app;
    }

    /**
     * The places whose names match the text; none for a blank text.
     */
    public List<WSILocation> searchLocation(String text, Context context) throws ConnectionException,
            XmlParseException {
        if (text == null || text.trim().isEmpty()) {
            return new ArrayList<WSILocation>();
        }
        try {
            return load("locations/search?q=" + URLEncoder.encode(text.trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The place nearest to the point.
     */
    public List<WSILocation> searchLocationByCoordinates(float latitude, float longitude)
            throws ConnectionException, XmlParseException {
        return load("locations/nearest?ll=" + latitude + "," + longitude);
    }

    private List<WSILocation> load(String path) throws ConnectionException, XmlParseException {
        String base = mApp.getSettingsManager().getSettings(WSIMapServicesSettings.class).getServicesUrl();
        String url = base + (base.endsWith("/") ? "" : "/") + path;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException(url + " answered " + connection.getResponseCode(), null);
            }
            try (InputStream in = connection.getInputStream()) {
                return parse(in);
            }
        } catch (IOException e) {
            throw new ConnectionException("Cannot load " + url, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static List<WSILocation> parse(InputStream in) throws IOException, XmlParseException {
        final List<WSILocation> locations = new ArrayList<WSILocation>();
        RootElement root = new RootElement("Locations");
        Element location = root.getChild("Location");
        location.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                locations.add(new WSILocation(attributes.getValue("", "id"), attributes.getValue("", "name"),
                        attributes.getValue("", "region"), attributes.getValue("", "country"),
                        Double.parseDouble(attributes.getValue("", "lat")),
                        Double.parseDouble(attributes.getValue("", "lng"))));
            }
        });
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(root.getContentHandler());
            reader.parse(new InputSource(in));
        } catch (ParserConfigurationException | SAXException | RuntimeException e) {
            throw new XmlParseException("The location answer is not valid", e);
        }
        return locations;
    }
}
