/*
 * Fetches the current location's forecast from the map services server and passes the result to
 * the registered listeners. update reads the current location and hands a delegate to
 * WSIAsyncTasksManager, under a key tied to that location. The delegate runs load, then gives
 * every listener either the parsed WeatherInfo or the failure. load attaches android.sax listeners
 * that fill local collections as each element starts. One request then streams the XML through
 * those listeners, and the filled collections become the WeatherInfo.
 */
package com.belronor.android.framework.app.weather;

import android.sax.Element;
import android.sax.RootElement;
import android.sax.StartElementListener;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.location.WSIAppLocationsSettings;
import com.belronor.android.framework.app.settings.location.WSILocation;
import com.belronor.android.framework.map.settings.services.WSIMapServicesSettings;
import com.belronor.android.framework.utils.ServerConnectivityUtils;
import com.belronor.android.framework.utils.WSIAsyncTasksManager;

import org.xml.sax.Attributes;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Loads the weather of the current location from the weather server ({@code Forecast?ll=lat,lng}
 * answering {@code <Weather timezone=""><Hour time="ms" temp="C" wind="km/h" phrase=""/>
 * <Day date="ms" sunrise="ms" sunset="ms"/><Precipitation type="" start="ms" end="ms"/></Weather>})
 * and hands it to its listeners on the UI thread.
 */
public class WeatherDataProvider {

    /**
     * Hears of the weather loaded, or that it could not be had.
     */
    public interface WeatherUpdatesListener {
        void onWeatherUpdated(WSILocation location, WeatherInfo weatherInfo);

        void onWeatherUpdateFailed(WSILocation location);
    }

    private final WSIApp mApp;
    /**
     * Copy-on-write, so a listener may register or unregister while a loop over the set is handing
     * out a result. A listener added twice is kept only once.
     */
    private final CopyOnWriteArraySet<WeatherUpdatesListener> mListeners = new CopyOnWriteArraySet<WeatherUpdatesListener>();

    public WeatherDataProvider(WSIApp app) {
        mApp = app;
    }

    public void registerListener(WeatherUpdatesListener listener) {
        mListeners.add(listener);
    }

    public void unregisterListener(WeatherUpdatesListener listener) {
        mListeners.remove(listener);
    }

    /**
     * Loads the weather of the current location, unless a load of it is under way.
     */
    public void update() {
        final WSILocation location = mApp.getSettingsManager().getSettings(WSIAppLocationsSettings.class)
                .getCurrentLocation();
        // Without a current location nothing is loaded, and no listener hears anything, not even a
        // failure.
        if (location == null) {
            return;
        }
        WSIAsyncTasksManager.WSIAsyncTaskDelegate delegate = new WSIAsyncTasksManager.WSIAsyncTaskDelegate() {
            private WeatherInfo mLoaded;

            @Override
            public void onPreLoad() {
            }

            @Override
            public String getAssociatedAsyncTaskKey() {
                // One key per location id, for example "weather:42"; it is what identifies a load
                // of this location as already under way.
                return "weather:" + location.getLocationId().getId();
            }

            @Override
            public void loadData() throws Throwable {
                // Any exception from the connection or the parse leaves mLoaded unset and
                // propagates out of loadData.
                mLoaded = load(location);
            }

            @Override
            public Object getLoadedData() {
                return mLoaded;
            }

            @Override
            public void onObtainLoadedData(Object data) {
                // Each listener registered when the loop starts hears of the result for this
                // location.
                for (WeatherUpdatesListener listener : mListeners) {
                    listener.onWeatherUpdated(location, (WeatherInfo) data);
                }
            }

            @Override
            public void onLoadSucceed() {
            }

            @Override
            public void onLoadFailed() {
                // Listeners get only the location, with no cause for the failure.
                for (WeatherUpdatesListener listener : mListeners) {
                    listener.onWeatherUpdateFailed(location);
                }
            }
        };
        WSIAsyncTasksManager.startUnlessRunning(delegate);
    }

    private WeatherInfo load(WSILocation location) throws Exception {
        WSIMapServicesSettings services = mApp.getSettingsManager().getSettings(WSIMapServicesSettings.class);
        // A one-element array so the anonymous listener can store the zone, because a captured
        // local variable cannot be reassigned.
        final String[] timeZone = new String[1];
        final List<HourlyForecast> hours = new ArrayList<HourlyForecast>();
        // Sorted by the day's date, so the daily forecasts come out in date order; a repeated date
        // keeps only the last Day element.
        final SortedMap<Date, DailyForecast> days = new TreeMap<Date, DailyForecast>();
        final PrecipitationForecast precipitation = new PrecipitationForecast();
        RootElement root = new RootElement("Weather");
        root.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // An empty namespace URI matches an attribute written without a namespace; the
                // same lookup is used for every attribute below.
                timeZone[0] = attributes.getValue("", "timezone");
            }
        });
        root.getChild("Hour").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                // Hours keep document order. A missing temp or wind value makes Double.parseDouble
                // throw NullPointerException, and a non-numeric one throws NumberFormatException;
                // either ends the whole load.
                hours.add(new HourlyForecast(date(attributes, "time"), Double.parseDouble(attributes.getValue("", "temp")),
                        Double.parseDouble(attributes.getValue("", "wind")), attributes.getValue("", "phrase")));
            }
        });
        root.getChild("Day").setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                days.put(date(attributes, "date"),
                        new DailyForecast(date(attributes, "sunrise"), date(attributes, "sunset")));
            }
        });
        Element event = root.getChild("Precipitation");
        event.setStartElementListener(new StartElementListener() {
            @Override
            public void start(Attributes attributes) {
                precipitation.addEvent(new PrecipitationForecast.PrecipitationEvent(attributes.getValue("", "type"),
                        date(attributes, "start"), date(attributes, "end")));
            }
        });
        // Builds a URL such as the services URL, then the service id, then
        // /Forecast?ll=51.5,-0.12. The collections are read as soon as this returns, so they must
        // already hold everything that was parsed.
        ServerConnectivityUtils.loadAndParseXml(services.getServicesUrl() + services.getServiceId() + "/Forecast?ll="
                + location.getGeoPoint().latitude + "," + location.getGeoPoint().longitude, root.getContentHandler(), false);
        // The collections are handed over as they are, and the timezone string from the root
        // element becomes a WSITimeZone.
        return new WeatherInfo(location, new WSITimeZone(timeZone[0]), hours, days, precipitation);
    }

    private static Date date(Attributes attributes, String name) {
        // Values are milliseconds since the epoch; for example, "3600000" is one hour after it. A
        // missing or non-numeric value throws NumberFormatException.
        return new Date(Long.parseLong(attributes.getValue("", name)));
    }
}
