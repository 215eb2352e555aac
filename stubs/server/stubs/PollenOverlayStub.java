/*
 * Stand-in server: the weather service's pollen and map overlay answers (weather-service.example,
 * see StubServers).
 *
 * "pollen": today's counts, fungal spore levels and tomorrow's forecast, one section each, built
 * from the stations' readings in stubs/data/pollen.json; each measure's level text is worked out
 * from its count and that measure's limits there. The date is today's.
 *
 * "image/KIND/calculated" (KIND prec or cloud, stubs/data/overlays.json): the overlay's centre and
 * half spans, and its frames: every stepMinutes, counted from the current step (firstStep steps
 * from it), each with its time and the url of its image. "image/KIND/N.png" is frame N's image: a
 * small plain PNG in the overlay's colour, more opaque frame by frame. An unknown KIND or frame is
 * a 404.
 *
 * register() is public so that a test which stands in another answer for these paths can put the
 * stand-in back.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PollenOverlayStub {

    private static final String HOST = "weather-service.example";
    private static final Pattern IMAGE = Pattern.compile("/image/(\\w+)/(calculated|(\\d+)\\.png)");

    private PollenOverlayStub() {
    }

    public static void register() {
        StubServers.route(HOST, "/pollen", PollenOverlayStub::pollen);
        StubServers.route(HOST, "/image/", PollenOverlayStub::image);
    }

    private static void pollen(HttpExchange exchange) throws IOException {
        try {
            JSONObject data = new JSONObject(StubServers.data("pollen.json"));
            JSONObject answer = new JSONObject();
            answer.put("date", StubServers.time("yyyy-MM-dd", System.currentTimeMillis()));
            JSONObject sections = data.getJSONObject("sections");
            for (Iterator<String> keys = sections.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray stations = new JSONArray();
                JSONArray all = data.getJSONArray("stations");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject readings = all.getJSONObject(i).getJSONObject(key);
                    JSONArray measures = new JSONArray();
                    for (Iterator<String> names = readings.keys(); names.hasNext(); ) {
                        String name = names.next();
                        int value = readings.getInt(name);
                        measures.put(new JSONObject().put("measureName", name).put("value", value)
                                .put("levelType", level(data, name, value)));
                    }
                    stations.put(new JSONObject().put("city", all.getJSONObject(i).getString("city"))
                            .put("measures", measures));
                }
                answer.put(key, sections.getJSONObject(key).put("measuringStations", stations));
            }
            StubServers.send(exchange, 200, "application/json", answer.toString());
        } catch (JSONException e) {
            StubServers.send(exchange, 500, "text/plain", "stubs/data/pollen.json: " + e.getMessage());
        }
    }

    /** The level name of the first limit above the value; at or over all limits, the last name. */
    private static String level(JSONObject data, String name, int value) throws JSONException {
        JSONArray limits = data.getJSONObject("levels").getJSONArray(name);
        int level = 0;
        while (level < limits.length() && value >= limits.getInt(level)) {
            level++;
        }
        return data.getJSONArray("levelNames").getString(level);
    }

    private static void image(HttpExchange exchange) throws IOException {
        Matcher path = IMAGE.matcher(exchange.getRequestURI().getPath());
        try {
            JSONObject overlays = new JSONObject(StubServers.data("overlays.json"));
            if (!path.matches() || !overlays.has(path.group(1))) {
                StubServers.send(exchange, 404, "text/plain", "no such overlay");
                return;
            }
            String kind = path.group(1);
            JSONObject overlay = overlays.getJSONObject(kind);
            int frames = overlay.getInt("frames");
            if (path.group(3) == null) {
                long step = overlay.getLong("stepMinutes") * 60000;
                long first = (System.currentTimeMillis() / step + overlay.getLong("firstStep")) * step;
                JSONArray data = new JSONArray();
                for (int i = 0; i < frames; i++) {
                    data.put(new JSONObject()
                            .put("timestamp", StubServers.time("yyyy-MM-dd'T'HH:mm:ssZ", first + i * step))
                            .put("url", "http://" + HOST + "/image/" + kind + "/" + i + ".png"));
                }
                JSONObject meta = new JSONObject();
                for (String key : new String[] {"centerLat", "centerLon", "deltaLat", "deltaLon"}) {
                    meta.put(key, overlay.getDouble(key));
                }
                StubServers.send(exchange, 200, "application/json",
                        new JSONObject().put("meta", meta).put("data", data).toString());
                return;
            }
            int frame = Integer.parseInt(path.group(3));
            if (frame >= frames) {
                StubServers.send(exchange, 404, "text/plain", "no such frame");
                return;
            }
            int alpha = 80 + 160 * (frame + 1) / frames;
            int argb = (alpha << 24) | Integer.parseInt(overlay.getString("color"), 16);
            StubServers.sendPng(exchange, new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), argb);
        } catch (JSONException e) {
            StubServers.send(exchange, 500, "text/plain", "stubs/data/overlays.json: " + e.getMessage());
        }
    }
}
