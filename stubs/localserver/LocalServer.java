/*
 * Stand-in for the outside services the app calls, which no machine here reaches: the listings
 * search, the places nearby search, the URL shortener and the images their answers name. One
 * small HTTP server on 127.0.0.1 does each service's work on the data files beside this one
 * (listings.json, places.json, placeholder.png) and sets the settings that point the app at it:
 * listings.url, places.url and shortener.url.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts an HTTP server on a port chosen by the system, so the URLs that getBaseUrl returns and
 * setSettings stores carry this instance's port. The /listings and /places handlers parse the
 * query, read their JSON file again on every request, and keep the entries that lie within the
 * haversine distance (Earth radius 6371 km) and pass the other filters. A JSONException or runtime
 * error while answering, such as a missing parameter, becomes a 400 carrying the exception's
 * message. The shortener keeps URLs in a list shared under a lock; a URL already in the list gets
 * its old index back, and that index is sent in base 36, which /s/ decodes to redirect with a 302
 * or answer 404.
 */
public class LocalServer {
    private static final double EARTH_RADIUS_METERS = 6371000;

    private final File mDataDir;
    private final HttpServer mServer;
    private final List<String> mShortUrls = new ArrayList<>();

    /** Serves the data files of dataDir on a free port of 127.0.0.1. */
    public LocalServer(File dataDir) throws IOException {
        mDataDir = dataDir;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/listings", exchange -> answerJson(exchange, () -> searchListings(query(exchange))));
        mServer.createContext("/places", exchange -> answerJson(exchange, () -> searchPlaces(query(exchange))));
        mServer.createContext("/shorten", this::shorten);
        mServer.createContext("/s/", this::redirect);
        mServer.createContext("/images/", this::image);
        mServer.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** Points the app's listings, places and shortener URLs at this server. */
    public void setSettings() {
        System.setProperty("listings.url", getBaseUrl() + "/listings?action=search_listings&encoding=json&pretty=1");
        System.setProperty("places.url", getBaseUrl() + "/places?radius=500");
        System.setProperty("shortener.url", getBaseUrl() + "/shorten");
    }

    private static Map<String, String> query(HttpExchange exchange) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return params;
    }

    private JSONArray readData(String name) throws IOException, JSONException {
        return new JSONArray(new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8));
    }

    static double distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.sqrt(a));
    }

    private static boolean inRange(Map<String, String> params, String min, String max, int value) {
        return (!params.containsKey(min) || value >= Integer.parseInt(params.get(min)))
                && (!params.containsKey(max) || value <= Integer.parseInt(params.get(max)));
    }

    /**
     * The listings of listings.json that match: within centre_point's radius ("lat,lng,Nkm"; a
     * listing with no coordinates of its own is placed by its area), of the listing_type, within
     * the price, size, bedroom and bathroom limits sent, and holding every keyword sent. Each
     * answer names this server's image file given as its "image" (placeholder.png unless given) as
     * its thumbnail and image.
     */
    JSONObject searchListings(Map<String, String> params) throws IOException, JSONException {
        String[] centre = params.get("centre_point").split(",");
        double lat = Double.parseDouble(centre[0]);
        double lng = Double.parseDouble(centre[1]);
        double radiusMeters = Double.parseDouble(centre[2].replace("km", "")) * 1000;
        List<String> keywords = new ArrayList<>();
        for (String keyword : params.getOrDefault("keywords", "").split(",")) {
            if (!keyword.trim().isEmpty()) {
                keywords.add(keyword.trim());
            }
        }

        JSONArray found = new JSONArray();
        JSONArray listings = readData("listings.json");
        for (int i = 0; i < listings.length(); i++) {
            JSONObject listing = listings.getJSONObject(i);
            JSONObject position = listing.has("latitude") ? listing : listing.getJSONObject("area");
            List<String> listingKeywords = Arrays.asList(listing.getString("keywords").split(","));
            if (distanceMeters(lat, lng, position.getDouble("latitude"), position.getDouble("longitude")) > radiusMeters
                    || !listing.getString("listing_type").equals(params.get("listing_type"))
                    || !inRange(params, "price_min", "price_max", listing.getInt("price"))
                    || !inRange(params, "size_min", "size_max", listing.getInt("size"))
                    || !inRange(params, "bedroom_min", "bedroom_max", listing.getInt("bedroom_number"))
                    || !inRange(params, "bathroom_min", "bathroom_max", listing.getInt("bathroom_number"))
                    || !listingKeywords.containsAll(keywords)) {
                continue;
            }
            JSONObject answer = new JSONObject(listing.toString());
            answer.remove("area");
            answer.remove("keywords");
            answer.remove("image");
            String image = getBaseUrl() + "/images/" + listing.optString("image", "placeholder.png");
            answer.put("thumb_url", image);
            answer.put("img_url", image);
            found.put(answer);
        }
        return new JSONObject().put("response", new JSONObject().put("listings", found));
    }

    /**
     * The places of places.json within radius metres of location ("lat,lng") whose types include
     * one of types ("a|b|c"), each with this server's image as its icon.
     */
    JSONObject searchPlaces(Map<String, String> params) throws IOException, JSONException {
        String[] location = params.get("location").split(",");
        double lat = Double.parseDouble(location[0]);
        double lng = Double.parseDouble(location[1]);
        double radius = Double.parseDouble(params.get("radius"));
        List<String> types = Arrays.asList(params.get("types").split("\\|"));

        JSONArray found = new JSONArray();
        JSONArray places = readData("places.json");
        for (int i = 0; i < places.length(); i++) {
            JSONObject place = places.getJSONObject(i);
            JSONObject point = place.getJSONObject("geometry").getJSONObject("location");
            JSONArray placeTypes = place.getJSONArray("types");
            boolean wanted = false;
            for (int t = 0; t < placeTypes.length(); t++) {
                wanted |= types.contains(placeTypes.getString(t));
            }
            if (wanted && distanceMeters(lat, lng, point.getDouble("lat"), point.getDouble("lng")) <= radius) {
                found.put(new JSONObject(place.toString()).put("icon", getBaseUrl() + "/images/placeholder.png"));
            }
        }
        return new JSONObject().put("results", found).put("status", "OK");
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void answerJson(HttpExchange exchange, JSONObject json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private interface JsonAnswer {
        JSONObject get() throws IOException, JSONException;
    }

    private static void answerJson(HttpExchange exchange, JsonAnswer answer) throws IOException {
        try {
            answerJson(exchange, answer.get());
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Answers a short URL of this server for the url sent; /s/N then redirects to it. */
    private void shorten(HttpExchange exchange) throws IOException {
        String url = query(exchange).get("url");
        if (url == null || url.isEmpty()) {
            send(exchange, 400, "text/plain", "Error".getBytes(StandardCharsets.UTF_8));
            return;
        }
        int id;
        synchronized (mShortUrls) {
            id = mShortUrls.indexOf(url);
            if (id < 0) {
                mShortUrls.add(url);
                id = mShortUrls.size() - 1;
            }
        }
        send(exchange, 200, "text/plain", (getBaseUrl() + "/s/" + Integer.toString(id, 36)).getBytes(StandardCharsets.UTF_8));
    }

    private void redirect(HttpExchange exchange) throws IOException {
        String target = null;
        try {
            int id = Integer.parseInt(exchange.getRequestURI().getPath().substring("/s/".length()), 36);
            synchronized (mShortUrls) {
                target = id < mShortUrls.size() ? mShortUrls.get(id) : null;
            }
        } catch (NumberFormatException e) {
            target = null;
        }
        if (target == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        exchange.getResponseHeaders().set("Location", target);
        send(exchange, 302, "text/plain", new byte[0]);
    }

    private void image(HttpExchange exchange) throws IOException {
        File file = new File(mDataDir, new File(exchange.getRequestURI().getPath()).getName());
        if (!file.getName().endsWith(".png") || !file.isFile()) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }
}
