// Stand-in server for the company's servers, see README "Stand-ins".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the company's servers: one HTTP server on 127.0.0.1 and a free port, with a handler
 * per path, answering from the data files in stubs/data/ and working each answer out from the
 * request. Geofence paths:
 * <ul>
 * <li>GET /geofence?ll=lat,lon: the regions and beacons of geofence_regions.csv within 50 km of the
 * point, as {"regions":[...],"beacons":[...]} with the file's columns as keys;</li>
 * <li>POST /geofence: a JSON array of events, kept; answers 204;</li>
 * <li>GET /geofence/events: the events kept so far, as a JSON array.</li>
 * </ul>
 * Location paths, answering the places of gazetteer.csv as
 * {@code <Locations><Location id="" name="" region="" country="" lat="" lng=""/>...</Locations>}:
 * <ul>
 * <li>GET /locations/search?q=text: the places whose names start with the text, ignoring case;</li>
 * <li>GET /locations/nearest?ll=lat,lon: the place nearest to the point.</li>
 * </ul>
 * Sign-in and push paths (plain stand-ins): POST /auth/login, GET /auth/register, POST
 * /push/register and /push/unregister (the registrations are kept).
 * Map path: GET /{service}/RasterLayers/{layer}/Frames?time=past|future: the frame times of a layer
 * of raster_layers.csv, as {@code <Frames><Frame time="ms"/></Frames>}: its last past frames up to
 * now, or its next forecast frames, on its frame interval.
 * Geo-data paths:
 * <ul>
 * <li>GET /{service}/GeoOverlays/{overlay}?category=c: the overlay's feed, geo_overlays/{overlay}.xml;</li>
 * <li>GET /{service}/Marine/Forecast/{ugc},{ugc}...: the texts of marine_forecasts.csv for those zones, as
 * {@code <Marine><Forecast><ReportText>..</ReportText></Forecast>...</Marine>};</li>
 * <li>GET /{service}/StormCells/{id}/Details: the row of storm_cell_details.csv for the storm, as
 * {@code <Details column="value" .../>}, or 404.</li>
 * </ul>
 * Weather paths, for the place of climate.csv nearest to the point:
 * <ul>
 * <li>GET /{service}/Forecast?ll=lat,lon: {@code <Weather timezone=""><Hour time="ms" temp="C"
 * wind="km/h" phrase=""/>...<Day date="ms" sunrise="ms" sunset="ms"/>...<Precipitation type=""
 * start="ms" end="ms"/>...</Weather>}: 120 hours from the current one and the 6 days from today, in
 * the place's time zone, worked out from its climate (a daily temperature wave, daily showers);</li>
 * <li>GET /{service}/Headlines?ll=lat,lon: the headlines of headlines.csv within their radius of the
 * point, as {@code <Headlines><Headline id="" kind="" title="" description="" priority="" color=""
 * time="ms" thumbnail="" url="" layers="" overlays=""/></Headlines>}; a headline with an hour offset
 * is bound to that many hours (5.5: five and a half) after the current one.</li>
 * </ul>
 * RSS path: GET /rss/{feed}: the RSS or media-RSS feed rss_{feed}.xml, its links pointing at this
 * server; 404 for an unknown feed.
 */
public class StandInServer {

    private static final double NEAR_METRES = 50000;
    private static final double EARTH_RADIUS_METRES = 6371000;

    private final HttpServer mServer;
    private final File mData;
    private final List<JSONObject> mGeofenceEvents = new ArrayList<JSONObject>();
    private final Map<String, String> mUsers = new HashMap<String, String>();
    private final Map<String, Map<String, String>> mPushRegistrations = new HashMap<String, Map<String, String>>();

    public StandInServer(File dataDir) throws IOException {
        mData = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/geofence", this::geofence);
        mServer.createContext("/geofence/events", this::geofenceEvents);
        mServer.createContext("/locations/search", this::locationSearch);
        mServer.createContext("/locations/nearest", this::locationNearest);
        mServer.createContext("/weather/RasterLayers/", this::rasterLayerFrames);
        mServer.createContext("/auth/login", this::signIn);
        mServer.createContext("/auth/register", this::register);
        mServer.createContext("/push/register", this::pushRegister);
        mServer.createContext("/push/unregister", this::pushUnregister);
        mServer.createContext("/weather/GeoOverlays/", this::geoOverlay);
        mServer.createContext("/weather/Marine/Forecast/", this::marineForecast);
        mServer.createContext("/weather/StormCells/", this::stormCellDetails);
        mServer.createContext("/weather/Forecast", this::forecast);
        mServer.createContext("/weather/Headlines", this::headlines);
        mServer.createContext("/rss/", this::rssFeed);
    }

    /**
     * Starts a server that answers from stubs/data/ under the working directory (the project's root).
     */
    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer(new File("stubs/data"));
        server.mServer.start();
        return server;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /**
     * The devices registered for push alerts, with the parameters each registered.
     */
    public synchronized Map<String, Map<String, String>> getPushRegistrations() {
        return new HashMap<String, Map<String, String>>(mPushRegistrations);
    }

    public synchronized List<JSONObject> getGeofenceEvents() {
        return new ArrayList<JSONObject>(mGeofenceEvents);
    }

    private void geofence(HttpExchange exchange) throws IOException {
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JSONArray events = new JSONArray(read(exchange.getRequestBody()));
                synchronized (this) {
                    for (int i = 0; i < events.length(); i++) {
                        mGeofenceEvents.add(events.getJSONObject(i));
                    }
                }
                answer(exchange, 204, null);
                return;
            }
            String[] ll = query(exchange, "ll").split(",");
            double latitude = Double.parseDouble(ll[0]);
            double longitude = Double.parseDouble(ll[1]);
            JSONArray regions = new JSONArray();
            JSONArray beacons = new JSONArray();
            List<String> lines = Files.readAllLines(new File(mData, "geofence_regions.csv").toPath(), StandardCharsets.UTF_8);
            String[] columns = lines.get(0).split(",");
            for (String line : lines.subList(1, lines.size())) {
                String[] values = line.split(",", -1);
                JSONObject item = new JSONObject();
                for (int i = 0; i < columns.length; i++) {
                    if (!values[i].isEmpty()) {
                        item.put(columns[i], isText(columns[i]) ? values[i] : number(values[i]));
                    }
                }
                if (metresBetween(latitude, longitude, item.getDouble("latitude"), item.getDouble("longitude")) <= NEAR_METRES) {
                    (item.has("guid") ? beacons : regions).put(item);
                }
            }
            answer(exchange, 200, new JSONObject().put("regions", regions).put("beacons", beacons).toString());
        } catch (JSONException | RuntimeException e) {
            answer(exchange, 400, e.toString());
        }
    }

    private void geofenceEvents(HttpExchange exchange) throws IOException {
        answer(exchange, 200, new JSONArray(getGeofenceEvents()).toString());
    }

    private void locationSearch(HttpExchange exchange) throws IOException {
        try {
            String text = query(exchange, "q").toLowerCase();
            StringBuilder xml = new StringBuilder("<Locations>");
            for (String[] place : rows("gazetteer.csv")) {
                if (place[1].toLowerCase().startsWith(text)) {
                    appendPlace(xml, place);
                }
            }
            answerXml(exchange, xml.append("</Locations>").toString());
        } catch (RuntimeException e) {
            answer(exchange, 400, e.toString());
        }
    }

    private void locationNearest(HttpExchange exchange) throws IOException {
        try {
            String[] ll = query(exchange, "ll").split(",");
            double latitude = Double.parseDouble(ll[0]);
            double longitude = Double.parseDouble(ll[1]);
            String[] nearest = nearest(rows("gazetteer.csv"), 4, latitude, longitude);
            StringBuilder xml = new StringBuilder("<Locations>");
            if (nearest != null) {
                appendPlace(xml, nearest);
            }
            answerXml(exchange, xml.append("</Locations>").toString());
        } catch (RuntimeException e) {
            answer(exchange, 400, e.toString());
        }
    }

    /**
     * The row nearest to the point, its latitude and longitude in the given column and the next; null
     * for no rows.
     */
    private static String[] nearest(List<String[]> rows, int latitudeColumn, double latitude, double longitude) {
        String[] nearest = null;
        double nearestMetres = Double.MAX_VALUE;
        for (String[] row : rows) {
            double metres = metresBetween(latitude, longitude, Double.parseDouble(row[latitudeColumn]),
                    Double.parseDouble(row[latitudeColumn + 1]));
            if (metres < nearestMetres) {
                nearest = row;
                nearestMetres = metres;
            }
        }
        return nearest;
    }

    private static void appendPlace(StringBuilder xml, String[] place) {
        String[] names = {"id", "name", "region", "country", "lat", "lng"};
        xml.append("<Location");
        for (int i = 0; i < names.length; i++) {
            xml.append(' ').append(names[i]).append("=\"").append(place[i].replace("&", "&amp;").replace("<", "&lt;")
                    .replace("\"", "&quot;")).append('"');
        }
        xml.append("/>");
    }

    private static void answerXml(HttpExchange exchange, String xml) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
        byte[] bytes = xml.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }

    private void rasterLayerFrames(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String layer = path[path.length - 2];
        boolean future = "future".equals(query(exchange, "time"));
        for (String line : Files.readAllLines(new File(mData, "raster_layers.csv").toPath(), StandardCharsets.UTF_8)) {
            String[] values = line.split(",");
            if (values[0].equals(layer) && (!future || Integer.parseInt(values[3]) > 0)) {
                long interval = Long.parseLong(values[1]) * 60000;
                int count = Integer.parseInt(future ? values[3] : values[2]);
                long first = System.currentTimeMillis() / interval * interval + (future ? interval : -(count - 1) * interval);
                StringBuilder xml = new StringBuilder("<Frames>");
                for (int i = 0; i < count; i++) {
                    xml.append("<Frame time=\"").append(first + i * interval).append("\"/>");
                }
                answerXml(exchange, xml.append("</Frames>").toString());
                return;
            }
        }
        answer(exchange, 404, null);
    }

    private void rssFeed(HttpExchange exchange) throws IOException {
        String feed = exchange.getRequestURI().getPath().substring("/rss/".length());
        File file = new File(mData, "rss_" + feed + ".xml");
        if (feed.contains("/") || !file.isFile()) {
            answer(exchange, 404, null);
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        answerXml(exchange, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("${server}", base));
    }

    /**
     * Sign-in (a plain stand-in): POST login and pass; {"status":"OK"} for a user of users.csv or
     * one registered here, else {"status":"DENIED"}, each with a "response" text.
     */
    private synchronized void signIn(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(read(exchange.getRequestBody()));
        String password = mUsers.get(form.get("login"));
        for (String[] user : rows("users.csv")) {
            if (password == null && user[0].equals(form.get("login"))) {
                password = user[1];
            }
        }
        boolean known = password != null && password.equals(form.get("pass"));
        answer(exchange, 200, "{\"status\":\"" + (known ? "OK" : "DENIED") + "\",\"response\":\""
                + (known ? "Welcome" : "Wrong user name or password") + "\"}");
    }

    /**
     * Registration (a plain stand-in): GET email and secret; {"status":"OK"} and the user is kept,
     * or {"status":"EXISTS"}.
     */
    private synchronized void register(HttpExchange exchange) throws IOException {
        String email = query(exchange, "email");
        boolean added = !mUsers.containsKey(email) && mUsers.put(email, query(exchange, "secret")) == null;
        answer(exchange, 200, "{\"status\":\"" + (added ? "OK" : "EXISTS") + "\",\"response\":\""
                + (added ? "Registered" : "This user exists") + "\"}");
    }

    private synchronized void pushRegister(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(read(exchange.getRequestBody()));
        mPushRegistrations.put(form.get("device"), form);
        answer(exchange, 200, null);
    }

    private synchronized void pushUnregister(HttpExchange exchange) throws IOException {
        mPushRegistrations.remove(form(read(exchange.getRequestBody())).get("device"));
        answer(exchange, 200, null);
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                form.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void geoOverlay(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File feed = new File(mData, "geo_overlays/" + path.substring(path.lastIndexOf('/') + 1) + ".xml");
        if (!feed.isFile()) {
            answer(exchange, 404, null);
            return;
        }
        answerXml(exchange, new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8));
    }

    private void marineForecast(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<String> codes = Arrays.asList(path.substring(path.lastIndexOf('/') + 1).split(","));
        StringBuilder xml = new StringBuilder("<Marine>");
        for (String line : Files.readAllLines(new File(mData, "marine_forecasts.csv").toPath(), StandardCharsets.UTF_8)) {
            String[] values = line.split(",", 2);
            if (codes.contains(values[0])) {
                xml.append("<Forecast><ReportText>").append(values[1].replace("&", "&amp;").replace("<", "&lt;"))
                        .append("</ReportText></Forecast>");
            }
        }
        answerXml(exchange, xml.append("</Marine>").toString());
    }

    private void stormCellDetails(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        List<String> lines = Files.readAllLines(new File(mData, "storm_cell_details.csv").toPath(), StandardCharsets.UTF_8);
        String[] columns = lines.get(0).split(",");
        for (String line : lines.subList(1, lines.size())) {
            String[] values = line.split(",");
            if (values[0].equals(path[path.length - 2])) {
                StringBuilder xml = new StringBuilder("<Details");
                for (int i = 1; i < columns.length; i++) {
                    xml.append(' ').append(columns[i]).append("=\"").append(values[i]).append('"');
                }
                answerXml(exchange, xml.append("/>").toString());
                return;
            }
        }
        answer(exchange, 404, null);
    }

    private static final long HOUR = 3600000L;

    private void forecast(HttpExchange exchange) throws IOException {
        try {
            String[] ll = query(exchange, "ll").split(",");
            double latitude = Double.parseDouble(ll[0]);
            double longitude = Double.parseDouble(ll[1]);
            String[] place = nearest(rows("climate.csv"), 2, latitude, longitude);
            TimeZone zone = TimeZone.getTimeZone(place[1]);
            double mean = Double.parseDouble(place[4]);
            double range = Double.parseDouble(place[5]);
            double wind = Double.parseDouble(place[6]);
            int sunrise = Integer.parseInt(place[7]);
            int sunset = Integer.parseInt(place[8]);
            boolean showers = !place[9].isEmpty();
            StringBuilder xml = new StringBuilder("<Weather timezone=\"").append(place[1]).append("\">");
            Calendar hour = Calendar.getInstance(zone);
            hour.setTimeInMillis(System.currentTimeMillis() / HOUR * HOUR);
            for (int i = 0; i < 120; i++) {
                int local = hour.get(Calendar.HOUR_OF_DAY);
                boolean raining = showers && local >= Integer.parseInt(place[9]) && local < Integer.parseInt(place[10]);
                double temperature = mean + range / 2 * Math.sin(2 * Math.PI * (local - 9) / 24);
                xml.append("<Hour time=\"").append(hour.getTimeInMillis()).append("\" temp=\"")
                        .append(Math.round(temperature * 10) / 10.0).append("\" wind=\"")
                        .append(Math.round(wind + wind / 3 * Math.sin(2 * Math.PI * local / 24))).append("\" phrase=\"")
                        .append(raining ? "Showers" : local >= sunrise && local < sunset ? place[11] : "Clear").append("\"/>");
                hour.add(Calendar.HOUR_OF_DAY, 1);
            }
            Calendar day = Calendar.getInstance(zone);
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            for (int i = 0; i < 6; i++) {
                long start = day.getTimeInMillis();
                xml.append("<Day date=\"").append(start).append("\" sunrise=\"").append(start + sunrise * HOUR)
                        .append("\" sunset=\"").append(start + sunset * HOUR).append("\"/>");
                if (showers) {
                    xml.append("<Precipitation type=\"").append(mean - range / 2 < 0 ? "snow" : "rain").append("\" start=\"")
                            .append(start + Integer.parseInt(place[9]) * HOUR).append("\" end=\"")
                            .append(start + Integer.parseInt(place[10]) * HOUR).append("\"/>");
                }
                day.add(Calendar.DAY_OF_YEAR, 1);
            }
            answerXml(exchange, xml.append("</Weather>").toString());
        } catch (RuntimeException e) {
            answer(exchange, 400, e.toString());
        }
    }

    private void headlines(HttpExchange exchange) throws IOException {
        try {
            String[] ll = query(exchange, "ll").split(",");
            double latitude = Double.parseDouble(ll[0]);
            double longitude = Double.parseDouble(ll[1]);
            long hour = System.currentTimeMillis() / HOUR * HOUR;
            StringBuilder xml = new StringBuilder("<Headlines>");
            for (String[] row : rows("headlines.csv")) {
                if (metresBetween(latitude, longitude, Double.parseDouble(row[7]), Double.parseDouble(row[8]))
                        <= Double.parseDouble(row[9]) * 1000) {
                    String time = row[6].isEmpty() ? "" : String.valueOf(hour + Math.round(Double.parseDouble(row[6]) * HOUR));
                    String[] values = {row[0], row[1], row[2], row[3], row[4], row[5], time, "", row[10], row[11], row[12]};
                    String[] names = {"id", "kind", "title", "description", "priority", "color", "time", "thumbnail",
                            "url", "layers", "overlays"};
                    xml.append("<Headline");
                    for (int i = 0; i < names.length; i++) {
                        xml.append(' ').append(names[i]).append("=\"").append(values[i].replace("&", "&amp;")
                                .replace("<", "&lt;").replace("\"", "&quot;")).append('"');
                    }
                    xml.append("/>");
                }
            }
            answerXml(exchange, xml.append("</Headlines>").toString());
        } catch (RuntimeException e) {
            answer(exchange, 400, e.toString());
        }
    }

    private List<String[]> rows(String file) throws IOException {
        List<String> lines = Files.readAllLines(new File(mData, file).toPath(), StandardCharsets.UTF_8);
        List<String[]> rows = new ArrayList<String[]>();
        for (String line : lines.subList(1, lines.size())) {
            rows.add(line.split(",", -1));
        }
        return rows;
    }

    private static boolean isText(String column) {
        return column.equals("id") || column.equals("name") || column.equals("guid");
    }

    private static Number number(String value) {
        return value.contains(".") ? (Number) Double.parseDouble(value) : (Number) Long.parseLong(value);
    }

    private static double metresBetween(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts[0].equals(name) && parts.length == 2) {
                return URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("missing parameter " + name);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        if (body != null) {
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        exchange.close();
    }
}
