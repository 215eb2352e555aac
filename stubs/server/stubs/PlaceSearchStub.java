/*
 * Stand-in for the weather service's place lookups (weather-service.example, see ApiUtil), from
 * the places in stubs/data/places.json (see WeatherStub):
 *   search?q=aa           {"geonames": [the toponym of each place whose name starts with q, any
 *                         case], "forecast": {"<geonameid>": its current weather}}
 *   nearby?lat=55&lon=9   {"toponym": the place nearest the position}; none within 100 km is a 404
 * A missing or unreadable parameter is a 400 (answered through WeatherStub.route).
 */
package stubs;

import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PlaceSearchStub {

    private static final double RADIUS_KM = 100;

    private PlaceSearchStub() {
    }

    static void register() {
        WeatherStub.route("/search", (data, query) -> search(data, WeatherStub.param(query, "q")));
        WeatherStub.route("/nearby", (data, query) -> nearby(data,
                Double.parseDouble(WeatherStub.param(query, "lat")), Double.parseDouble(WeatherStub.param(query, "lon"))));
    }

    private static JSONObject search(JSONObject data, String q) throws JSONException {
        String prefix = q.trim().toLowerCase(Locale.ROOT);
        JSONArray geonames = new JSONArray();
        JSONObject forecast = new JSONObject();
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject toponym = places.getJSONObject(i).getJSONObject("toponym");
            if (toponym.getString("name").toLowerCase(Locale.ROOT).startsWith(prefix)) {
                geonames.put(toponym);
                forecast.put(Integer.toString(toponym.getInt("geonameid")), WeatherStub.forecast(data, places.getJSONObject(i)));
            }
        }
        return new JSONObject().put("geonames", geonames).put("forecast", forecast);
    }

    /** The nearest place's toponym; none within RADIUS_KM is a 404 answer. */
    private static JSONObject nearby(JSONObject data, double lat, double lon) throws JSONException {
        JSONObject nearest = null;
        double best = RADIUS_KM;
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            JSONObject toponym = places.getJSONObject(i).getJSONObject("toponym");
            double km = km(lat, lon, toponym.getDouble("lat"), toponym.getDouble("lon"));
            if (km <= best) {
                best = km;
                nearest = toponym;
            }
        }
        if (nearest == null) {
            throw new NoSuchElementException("no place within " + RADIUS_KM + " km");
        }
        return new JSONObject().put("toponym", nearest);
    }

    /** Great-circle distance (haversine, earth radius 6371 km). */
    private static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }
}
