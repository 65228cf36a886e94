/*
 * Wraps the hotspot server's HTTP endpoints as static calls built on HttpUtils and org.json. Reads
 * fetch a JSON body and parse it, either into three maps split by hotspot status or into detailed
 * records keyed by id; writes build a JSON body, post it, and report success as a non-null
 * response. Parsing errors are caught per call and turned into null or false, so no JSONException
 * escapes. Every URL is the configured base plus a path.
 */
package com.dalvivia.elvavan.model.api;

import com.dalvivia.elvavan.model.enums.HotSpotStatus;
import com.dalvivia.elvavan.model.enums.VenueType;
import com.dalvivia.elvavan.model.pojo.AuthenticationData;
import com.dalvivia.elvavan.model.pojo.GroupedHotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotBaseInfo;
import com.dalvivia.elvavan.model.pojo.HotSpotDetailedInfo;
import com.dalvivia.elvavan.model.pojo.VoteData;
import com.dalvivia.elvavan.model.utils.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The hotspot server's JSON API. Every call gives null, or false, when the server cannot be
 * reached or answers an error. The base URL is the system property elvavan.api.url.
 */
public final class WifiApi {
    /**
     * Only static members; no instances are made.
     */
    private WifiApi() { }

    public static final String API_URL_PROPERTY = "elvavan.api.url";
    /**
     * Used only when the system property is unset.
     */
    private static final String DEFAULT_API_URL = "http://127.0.0.1:8080/";

    private static String url(String path) {
        return System.getProperty(API_URL_PROPERTY, DEFAULT_API_URL) + path;
    }

    public static GroupedHotSpotBaseInfo getHotSpotsLocations(float lat, float lng, int radiusKm) {
        // The query is built by concatenation: lat 52.5, lng 13.4, radius 5 give
        // "hotspots?lat=52.5&lng=13.4&radius=5".
        return parseGrouped(HttpUtils.getJson(url("hotspots?lat=" + lat + "&lng=" + lng + "&radius=" + radiusKm)));
    }

    public static GroupedHotSpotBaseInfo getNearestHotSpotsLocations(float lat, float lng) {
        return parseGrouped(HttpUtils.getJson(url("hotspots/nearest?lat=" + lat + "&lng=" + lng)));
    }

    /**
     * The server answers for at most the first 100 ids; callers page through longer lists.
     */
    public static Map<String, HotSpotDetailedInfo> getHotSpotsDetailedInfo(Collection<String> ids) {
        // The ids go as one JSON array body; a null response means the server could not be reached
        // or answered an error.
        String body = HttpUtils.postJson(url("hotspots/details"), new JSONArray(ids).toString());
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            Map<String, HotSpotDetailedInfo> result = new HashMap<>();
            // Records are keyed by their own id, so a duplicate id in the answer keeps the later
            // record.
            for (int i = 0; i < array.length(); i++) {
                HotSpotDetailedInfo info = parseDetailed(array.getJSONObject(i));
                result.put(info.getId(), info);
            }
            return result;
        } catch (JSONException e) {
            return null;
        }
    }

    public static boolean sendNewHotSpot(double lat, double lng, String ssid, String password,
                                         String venueTitle, String address, VenueType venueType) {
        try {
            JSONObject json = new JSONObject()
                    .put("lat", lat).put("lng", lng).put("ssid", ssid).put("password", password)
                    .put("venueTitle", venueTitle).put("address", address)
                    .put("venueType", venueType.getValue());
            // Any JSON building error, or a null response, gives false.
            return HttpUtils.postJson(url("hotspots"), json.toString()) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean sendNewHotSpotPassword(String hotSpotId, String password) {
        try {
            return HttpUtils.postJson(url("hotspots/" + hotSpotId + "/password"),
                    new JSONObject().put("password", password).toString()) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean sendNewHotSpotSSID(String hotSpotId, String ssid) {
        try {
            return HttpUtils.postJson(url("hotspots/" + hotSpotId + "/ssid"),
                    new JSONObject().put("ssid", ssid).toString()) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    public static boolean sendVotes(Collection<VoteData> votes) {
        try {
            JSONArray array = new JSONArray();
            for (VoteData vote : votes) {
                // Each vote becomes {"id": hotspot id, "vote": numeric vote code}, all sent in one
                // request.
                array.put(new JSONObject().put("id", vote.hotSpotDbId).put("vote", vote.voteType.getValue()));
            }
            return HttpUtils.postJson(url("votes"), array.toString()) != null;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Splits [{"id","status","lat","lng"}] by status into the three maps, none of them null.
     */
    private static GroupedHotSpotBaseInfo parseGrouped(String body) {
        if (body == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(body);
            HashMap<String, HotSpotBaseInfo> free = new HashMap<>();
            HashMap<String, HotSpotBaseInfo> known = new HashMap<>();
            HashMap<String, HotSpotBaseInfo> unknown = new HashMap<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                HotSpotBaseInfo info = new HotSpotBaseInfo(json.getString("id"),
                        HotSpotStatus.fromInteger(json.getInt("status")),
                        (float) json.getDouble("lat"), (float) json.getDouble("lng"));
                // Only OPEN and KNOWN_PASSWORD have their own maps; every other status, whatever
                // fromInteger returns, lands in the unknown map.
                switch (info.getStatus()) {
                    case OPEN:
                        free.put(info.getId(), info);
                        break;
                    case KNOWN_PASSWORD:
                        known.put(info.getId(), info);
                        break;
                    default:
                        unknown.put(info.getId(), info);
                }
            }
            // All three maps exist even when the array is empty, so callers need no null checks on
            // them.
            return new GroupedHotSpotBaseInfo(free, known, unknown);
        } catch (JSONException e) {
            return null;
        }
    }

    private static HotSpotDetailedInfo parseDetailed(JSONObject json) throws JSONException {
        // authData stays null, not an empty list, when "auth" is missing or empty.
        ArrayList<AuthenticationData> authData = null;
        JSONArray auth = json.optJSONArray("auth");
        if (auth != null && auth.length() > 0) {
            authData = new ArrayList<>();
            for (int i = 0; i < auth.length(); i++) {
                JSONObject entry = auth.getJSONObject(i);
                // Each entry's login, password and time pass through text(), so a missing field
                // becomes "".
                authData.add(new AuthenticationData(text(entry, "login"), text(entry, "password"), text(entry, "time")));
            }
        }
        // id, status, lat and lng are required and throw when absent; venueType uses optInt, which
        // gives 0 when missing or not numeric. The whole object's JSON text is kept in the record
        // as well.
        return new HotSpotDetailedInfo(json.getString("id"),
                HotSpotStatus.fromInteger(json.getInt("status")),
                (float) json.getDouble("lat"), (float) json.getDouble("lng"),
                text(json, "venueTitle"), VenueType.fromInteger(json.optInt("venueType")),
                text(json, "ssid"), text(json, "address"), text(json, "city"), text(json, "state"),
                text(json, "country"), json.toString(), authData);
    }

    /**
     * "" for a missing or null field.
     */
    private static String text(JSONObject json, String key) {
        // isNull is true both for a missing key and for a JSON null, so {"ssid":null} and {} both
        // give "".
        return json.isNull(key) ? "" : json.optString(key);
    }
}
