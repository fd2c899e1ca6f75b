/*
 * Performs blocking HTTP work: it fetches a URL and streams the body straight into a SAX handler,
 * which accumulates the result. It also checks whether any network is connected and builds
 * URL-encoded query strings from name/value pairs. Failures reach callers as two exception types:
 * XmlParseException for bad XML or parser setup, and ConnectionException for HTTP or I/O trouble.
 */
package com.belronor.android.framework.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belronor.android.framework.exception.ConnectionException;
import com.belronor.android.framework.exception.XmlParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Server requests.
 */
public class ServerConnectivityUtils {
    /**
     * Applies separately to connecting and to each read, not to the whole request.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Fetches XML and parses it, namespace-aware, into the handler.
     *
     * @param useCaches whether the answer may come from the HTTP cache
     */
    public static void loadAndParseXml(String url, ContentHandler handler, boolean useCaches)
            throws XmlParseException, ConnectionException {
        HttpURLConnection connection = null;
        try {
            // The cast assumes an http or https URL. A malformed URL raises an IOException and is
            // reported as a connection failure.
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setUseCaches(useCaches);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // getResponseCode sends the request. Any status other than 200, such as 204 or an
            // unfollowed redirect, fails before any parsing starts.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new ConnectionException(url + " answered " + connection.getResponseCode(), null);
            }
            InputStream in = connection.getInputStream();
            try {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                // Makes the handler receive namespace URIs and local names rather than raw
                // qualified names only.
                factory.setNamespaceAware(true);
                XMLReader reader = factory.newSAXParser().getXMLReader();
                reader.setContentHandler(handler);
                // Parsing calls the handler synchronously, so its state is complete once this
                // returns.
                reader.parse(new InputSource(in));
            } finally {
                // Closes the body even when parsing fails part way.
                in.close();
            }
        } catch (SAXException | ParserConfigurationException e) {
            throw new XmlParseException(url + " is no valid XML", e);
        } catch (IOException e) {
            // Includes timeouts and lost connections during the read.
            throw new ConnectionException(url + " cannot be loaded", e);
        } finally {
            if (connection != null) {
                // Releases the connection after every outcome, including a non-200 status.
                connection.disconnect();
            }
        }
    }

    /**
     * Whether the device has a connected network.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as having no network.
        NetworkInfo network = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // True only means a network is up; the server may still be unreachable.
        return network != null && network.isConnected();
    }

    /**
     * The parameters as a URL query without its "?", each name and value URL-encoded.
     */
    public static String formatUrlGetParams(List<NameValuePair> parameters) {
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair parameter : parameters) {
                // Puts '&' before every pair except the first. An empty list gives "".
                if (query.length() > 0) {
                    query.append('&');
                }
                // Uses form encoding, so spaces become "+". For example, ("q","a b") and ("n","1")
                // give "q=a+b&n=1".
                query.append(URLEncoder.encode(parameter.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this only turns the checked exception
            // into an unchecked one.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
