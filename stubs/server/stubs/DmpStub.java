/*
 * Stand-in server: the DMP API on https api.altetra.com, the paths the com.altetra.dmp requests
 * post to (see StubServers). The accounts and their site groups come from stubs/data/dmp.json;
 * everything else is kept from what the requests send: pushed events, external data per id and
 * type, external links per cxid and type. A user's profile and segment ids are worked out from
 * the events pushed for that user.
 *
 * Each request carries X-alteTra-Authentication "username=U date=D hmac=H" (AuthenticationToken):
 * H must be the hex HMAC-SHA256 of D keyed with U's api key, else 401. A body that is not JSON or
 * lacks a required field gives 400, a site group of another account 403, an unknown item 404.
 * The app's account is listed under the strings the app sends (KeyUtils hands its values back
 * unchanged).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DmpStub {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Pushed events, each with the time it arrived as "received". */
    private static final List<JSONObject> EVENTS = new ArrayList<>();
    /** External data: "type id" -> the user's data {id, type, profile}. */
    private static final Map<String, JSONObject> EXTERNAL = new LinkedHashMap<>();
    /** External links: "cxid type" -> id. */
    private static final Map<String, String> LINKS = new LinkedHashMap<>();

    private DmpStub() {
    }

    static void register() {
        StubServers.route("api.altetra.com", "/", DmpStub::handle);
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        JSONObject account;
        try {
            account = account(exchange.getRequestHeaders().getFirst("X-alteTra-Authentication"));
        } catch (JSONException e) {
            throw new IllegalStateException("stubs/data/dmp.json", e);
        }
        if (account == null) {
            StubServers.send(exchange, 401, "text/plain", "authentication failed");
            return;
        }
        String path = exchange.getRequestURI().getPath();
        JSONObject answer;
        try {
            JSONObject body = new JSONObject(StubServers.body(exchange));
            switch (path) {
                case "/dmp/push":
                    answer = push(body);
                    break;
                case "/profile/user/segment":
                    answer = segments(account, body);
                    break;
                case "/profile/user":
                    answer = profile(body);
                    break;
                case "/profile/user/external/update":
                    answer = externalUpdate(body);
                    break;
                case "/profile/user/external/read":
                    answer = externalRead(body);
                    break;
                case "/profile/user/external/delete":
                    answer = EXTERNAL.remove(body.getString("type") + " " + body.getString("id")) == null
                            ? null : new JSONObject();
                    break;
                case "/profile/user/external/link":
                    String id = LINKS.get(body.getString("cxid") + " " + body.getString("type"));
                    answer = id == null ? null : new JSONObject().put("id", id);
                    break;
                case "/profile/user/external/link/update":
                    LINKS.put(body.getString("cxid") + " " + body.getString("type"), body.getString("id"));
                    answer = new JSONObject();
                    break;
                default:
                    StubServers.send(exchange, 404, "text/plain", "no such path: " + path);
                    return;
            }
        } catch (JSONException e) {
            StubServers.send(exchange, 400, "text/plain", "bad request: " + e.getMessage());
            return;
        } catch (SecurityException e) {
            StubServers.send(exchange, 403, "text/plain", e.getMessage());
            return;
        }
        if (answer == null) {
            StubServers.send(exchange, 404, "text/plain", "unknown item for " + path);
        } else {
            StubServers.send(exchange, 200, "application/json", answer.toString());
        }
    }

    /** The account whose api key signed the header's date, or null. */
    private static JSONObject account(String header) throws IOException, JSONException {
        if (header == null) {
            return null;
        }
        Map<String, String> token = new LinkedHashMap<>();
        for (String part : header.split(" ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                token.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        JSONArray accounts = new JSONObject(StubServers.data("dmp.json")).getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject account = accounts.getJSONObject(i);
            if (account.getString("username").equals(token.get("username")) && token.get("date") != null
                    && hmac(account.getString("apiKey"), token.get("date")).equals(token.get("hmac"))) {
                return account;
            }
        }
        return null;
    }

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return HexFormat.of().formatHex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject push(JSONObject body) throws JSONException {
        JSONArray events = body.getJSONArray("events");
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.getJSONObject(i);
            event.getJSONArray("userIds");
            event.getString("siteId");
            event.getString("type");
            EVENTS.add(event.put("received", System.currentTimeMillis()));
        }
        return new JSONObject();
    }

    /** The events pushed with the identity type/id among their userIds. */
    private static List<JSONObject> eventsOf(String type, String id) throws JSONException {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject event : EVENTS) {
            JSONArray userIds = event.getJSONArray("userIds");
            for (int i = 0; i < userIds.length(); i++) {
                if (type.equals(userIds.getJSONObject(i).getString("type"))
                        && id.equals(userIds.getJSONObject(i).getString("id"))) {
                    found.add(event);
                    break;
                }
            }
        }
        return found;
    }

    /** The segment ids of the identities' events on the sites of the asked site groups. */
    private static JSONObject segments(JSONObject account, JSONObject body) throws JSONException {
        JSONObject groups = account.getJSONObject("siteGroups");
        Set<String> sites = new LinkedHashSet<>();
        JSONArray siteGroupIds = body.getJSONArray("siteGroupIds");
        for (int i = 0; i < siteGroupIds.length(); i++) {
            JSONArray groupSites = groups.optJSONArray(siteGroupIds.getString(i));
            if (groupSites == null) {
                throw new SecurityException("site group " + siteGroupIds.getString(i) + " is not this account's");
            }
            for (int j = 0; j < groupSites.length(); j++) {
                sites.add(groupSites.getString(j));
            }
        }
        Set<String> segments = new LinkedHashSet<>();
        JSONArray identities = body.getJSONArray("identities");
        for (int i = 0; i < identities.length(); i++) {
            JSONObject identity = identities.getJSONObject(i);
            for (JSONObject event : eventsOf(identity.getString("type"), identity.getString("id"))) {
                JSONArray segmentIds = event.optJSONArray("segmentIds");
                if (segmentIds != null && sites.contains(event.getString("siteId"))) {
                    for (int j = 0; j < segmentIds.length(); j++) {
                        segments.add(segmentIds.getString(j));
                    }
                }
            }
        }
        return new JSONObject().put("segments", new JSONArray(segments));
    }

    /**
     * The user's profile: each custom parameter item of the user's events (only the asked groups,
     * only the last 24 hours if recent) with its groups, each counted over those events and
     * weighted by its share of them; identityTypes are the asked ones (default "cx") the events
     * know the user by. Null (404) for a user with no events.
     */
    private static JSONObject profile(JSONObject body) throws JSONException {
        String id = body.getString("id");
        String type = body.getString("type");
        JSONArray onlyGroups = body.optJSONArray("groups");
        long since = body.optBoolean("recent") ? System.currentTimeMillis() - DAY : 0;
        JSONArray askedTypes = body.has("identityTypes") ? body.getJSONArray("identityTypes") : new JSONArray().put("cx");

        List<JSONObject> events = new ArrayList<>();
        for (JSONObject event : eventsOf(type, id)) {
            if (event.getLong("received") >= since) {
                events.add(event);
            }
        }
        if (events.isEmpty()) {
            return null;
        }
        Map<String, Map<String, Integer>> counts = new LinkedHashMap<>();
        Set<String> identityTypes = new LinkedHashSet<>();
        for (JSONObject event : events) {
            JSONArray parameters = event.optJSONArray("customParameters");
            for (int i = 0; parameters != null && i < parameters.length(); i++) {
                String group = parameters.getJSONObject(i).getString("group");
                String item = parameters.getJSONObject(i).getString("item");
                if (onlyGroups == null || contains(onlyGroups, group)) {
                    Map<String, Integer> itemGroups = counts.computeIfAbsent(item, k -> new LinkedHashMap<>());
                    itemGroups.merge(group, 1, Integer::sum);
                }
            }
            JSONArray userIds = event.getJSONArray("userIds");
            for (int i = 0; i < userIds.length(); i++) {
                if (contains(askedTypes, userIds.getJSONObject(i).getString("type"))) {
                    identityTypes.add(userIds.getJSONObject(i).getString("type"));
                }
            }
        }
        JSONArray profile = new JSONArray();
        for (Map.Entry<String, Map<String, Integer>> item : counts.entrySet()) {
            JSONArray groups = new JSONArray();
            for (Map.Entry<String, Integer> group : item.getValue().entrySet()) {
                groups.put(new JSONObject().put("group", group.getKey()).put("count", group.getValue())
                        .put("weight", (double) group.getValue() / events.size()));
            }
            profile.put(new JSONObject().put("item", item.getKey()).put("groups", groups));
        }
        return new JSONObject().put("id", id).put("type", type).put("profile", profile)
                .put("identityTypes", new JSONArray(identityTypes));
    }

    /** Adds the sent group/item pairs the user's external data does not hold yet. */
    private static JSONObject externalUpdate(JSONObject body) throws JSONException {
        String id = body.getString("id");
        String type = body.getString("type");
        JSONArray sent = body.getJSONArray("profile");
        JSONObject data = EXTERNAL.get(type + " " + id);
        if (data == null) {
            data = new JSONObject().put("id", id).put("type", type).put("profile", new JSONArray());
            EXTERNAL.put(type + " " + id, data);
        }
        JSONArray profile = data.getJSONArray("profile");
        for (int i = 0; i < sent.length(); i++) {
            String group = sent.getJSONObject(i).getString("group");
            String item = sent.getJSONObject(i).getString("item");
            boolean kept = false;
            for (int j = 0; j < profile.length(); j++) {
                kept |= group.equals(profile.getJSONObject(j).getString("group"))
                        && item.equals(profile.getJSONObject(j).getString("item"));
            }
            if (!kept) {
                profile.put(new JSONObject().put("group", group).put("item", item));
            }
        }
        return new JSONObject();
    }

    /** The external data of the user with id and type, or of every user of the type without id. */
    private static JSONObject externalRead(JSONObject body) throws JSONException {
        String type = body.getString("type");
        String id = body.optString("id", null);
        JSONArray data = new JSONArray();
        for (JSONObject user : EXTERNAL.values()) {
            if (user.getString("type").equals(type) && (id == null || user.getString("id").equals(id))) {
                data.put(user);
            }
        }
        return new JSONObject().put("data", data);
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (value.equals(array.getString(i))) {
                return true;
            }
        }
        return false;
    }
}
