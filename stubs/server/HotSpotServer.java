// Stand-in for the hotspot server that WifiApi talks to: an in-memory JSON API on this machine,
// seeded from hotspots.json beside this file. It computes distances itself and keeps what it is
// sent. Tests start it in-process on a free loopback port; main() runs it alone.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotSpotServer {
    private static final String SEED = "stubs/server/hotspots.json";
    private static final int NEAREST_COUNT = 50;
    private static final int DETAILS_LIMIT = 100;

    private final HttpServer http;
    private final List<JSONObject> hotspots = new ArrayList<>();
    private final List<JSONObject> votes = new ArrayList<>();

    private HotSpotServer(int port) throws IOException, JSONException {
        JSONArray seed = new JSONArray(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
        for (int i = 0; i < seed.length(); i++) {
            hotspots.add(seed.getJSONObject(i));
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Port 0 takes a free one. */
    public static HotSpotServer start(int port) throws IOException, JSONException {
        return new HotSpotServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<JSONObject> hotspots() {
        return new ArrayList<>(hotspots);
    }

    public synchronized List<JSONObject> votes() {
        return new ArrayList<>(votes);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Object answer;
        try {
            answer = route(exchange.getRequestMethod(), path.split("/"), query(exchange.getRequestURI().getRawQuery()), body);
        } catch (JSONException | RuntimeException e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "{}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer, or null for an unknown path or hotspot. */
    private Object route(String method, String[] parts, Map<String, String> query, String body) throws JSONException {
        if (method.equals("GET") && parts.length == 2 && parts[1].equals("hotspots")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            double radius = Double.parseDouble(query.get("radius"));
            JSONArray result = new JSONArray();
            for (JSONObject hotspot : hotspots) {
                if (distanceKm(lat, lng, hotspot) <= radius) {
                    result.put(base(hotspot));
                }
            }
            return result;
        }
        if (method.equals("GET") && parts.length == 3 && parts[2].equals("nearest")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lng = Double.parseDouble(query.get("lng"));
            List<JSONObject> sorted = new ArrayList<>(hotspots);
            sorted.sort(Comparator.comparingDouble(hotspot -> distanceKm(lat, lng, hotspot)));
            JSONArray result = new JSONArray();
            for (JSONObject hotspot : sorted.subList(0, Math.min(NEAREST_COUNT, sorted.size()))) {
                result.put(base(hotspot));
            }
            return result;
        }
        if (!method.equals("POST")) {
            return null;
        }
        if (parts.length == 3 && parts[2].equals("details")) {
            JSONArray ids = new JSONArray(body);
            JSONArray result = new JSONArray();
            for (int i = 0; i < Math.min(DETAILS_LIMIT, ids.length()); i++) {
                JSONObject hotspot = find(ids.getString(i));
                if (hotspot != null) {
                    result.put(hotspot);
                }
            }
            return result;
        }
        if (parts.length == 2 && parts[1].equals("hotspots")) {
            JSONObject sent = new JSONObject(body);
            String password = sent.optString("password");
            JSONObject hotspot = new JSONObject()
                    .put("id", String.valueOf(hotspots.size() + 1))
                    .put("status", password.isEmpty() ? 1 : 2)
                    .put("lat", sent.getDouble("lat")).put("lng", sent.getDouble("lng"))
                    .put("venueTitle", sent.optString("venueTitle")).put("venueType", sent.optInt("venueType"))
                    .put("ssid", sent.optString("ssid")).put("address", sent.optString("address"))
                    .put("auth", new JSONArray());
            if (!password.isEmpty()) {
                addPassword(hotspot, password);
            }
            hotspots.add(hotspot);
            return new JSONObject().put("id", hotspot.getString("id"));
        }
        if (parts.length == 4 && parts[1].equals("hotspots")) {
            JSONObject hotspot = find(parts[2]);
            if (hotspot == null) {
                return null;
            }
            JSONObject sent = new JSONObject(body);
            if (parts[3].equals("password")) {
                addPassword(hotspot, sent.getString("password"));
                hotspot.put("status", 2);
            } else if (parts[3].equals("ssid")) {
                hotspot.put("ssid", sent.getString("ssid"));
            } else {
                return null;
            }
            return new JSONObject();
        }
        if (parts.length == 2 && parts[1].equals("votes")) {
            JSONArray sent = new JSONArray(body);
            for (int i = 0; i < sent.length(); i++) {
                votes.add(sent.getJSONObject(i));
            }
            return new JSONObject();
        }
        return null;
    }

    private JSONObject find(String id) {
        for (JSONObject hotspot : hotspots) {
            if (hotspot.optString("id").equals(id)) {
                return hotspot;
            }
        }
        return null;
    }

    private static void addPassword(JSONObject hotspot, String password) throws JSONException {
        hotspot.getJSONArray("auth").put(new JSONObject().put("login", "").put("password", password)
                .put("time", java.time.LocalDate.now().toString()));
    }

    private static JSONObject base(JSONObject hotspot) throws JSONException {
        return new JSONObject().put("id", hotspot.get("id")).put("status", hotspot.get("status"))
                .put("lat", hotspot.get("lat")).put("lng", hotspot.get("lng"));
    }

    private static double distanceKm(double lat, double lng, JSONObject hotspot) {
        double lat2 = hotspot.optDouble("lat");
        double lng2 = hotspot.optDouble("lng");
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> result = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] keyValue = pair.split("=", 2);
                result.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
            }
        }
        return result;
    }

    public static void main(String[] args) throws Exception {
        HotSpotServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Hotspot server stand-in at " + server.url());
    }
}
