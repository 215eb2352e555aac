/*
 * Stand-in for the weather service (weather-service.example, see ApiUtil.getUrlForService).
 * Answers from stubs/data/places.json:
 *   titles   symbol name -> Danish symbol text; night: day symbol -> its night symbol
 *   places[] toponym  the place in the JSON form Toponym reads (geonameid, name, fullName, lat,
 *                     lon, timezone); search and map stand-ins hand it on as it is
 *            now      current weather: symbol (day name), temperature, wind (m/s), direction, rain
 *            sun      [sunrise, sunset] as local "HH:mm"
 *            sea      sea temperature, only at places that have a reading
 *            days     14 rows from today: [symbol, day temp, night temp, rain mm, wind m/s,
 *                     direction, max uv]; the 48 hours are worked out from them and the sun times
 *   beaches[] toponym and sea of sea temperature stations that have no forecast
 * Services:
 *   forecast/current?geonameids=1,2  {"forecast": {"<geonameid>": forecast(place)}}
 *   forecast/hours?geonameid=1       {"meta": {toponym, sun}, "data": 48 hours from this hour}
 *   forecast/days?geonameid=1        {"meta": {toponym, sun}, "data": 14 days from today}
 *   seatemperatures                  {"seaTemperatures": [{geonameId, location, temperature, lat, lon}]},
 *                                    places' readings first, then the beaches'
 *   hybrid/boundingbox.json?lat&lon&latDelta&lonDelta&numPlaces
 *                                    {"boundingbox": [{toponym, forecast}]}, nearest first
 * An unknown geonameid is a 404, a missing parameter a 400. PlaceSearchStub answers through route()
 * and uses forecast() for the same places and current weather.
 */
package stubs;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class WeatherStub {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx");

    /** One service's answer, from the data file and the request's query. */
    interface Answer {
        JSONObject answer(JSONObject data, Map<String, String> query) throws JSONException;
    }

    private WeatherStub() {
    }

    static void register() {
        route("/forecast/current", (data, query) -> {
            JSONObject forecast = new JSONObject();
            for (String id : param(query, "geonameids").split(",")) {
                forecast.put(id, forecast(data, place(data, Integer.parseInt(id))));
            }
            return new JSONObject().put("forecast", forecast);
        });
        route("/forecast/hours", (data, query) -> {
            JSONObject place = place(data, Integer.parseInt(param(query, "geonameid")));
            ZonedDateTime start = ZonedDateTime.now(zone(place)).truncatedTo(ChronoUnit.HOURS);
            JSONArray hours = new JSONArray();
            for (int i = 0; i < 48; i++) {
                ZonedDateTime time = start.plusHours(i);
                JSONArray day = place.getJSONArray("days").getJSONArray(
                        (int) ChronoUnit.DAYS.between(start.toLocalDate(), time.toLocalDate()));
                // from the night temperature at 4 to the day temperature at 16; uv follows the sun
                double curve = (1 - Math.cos(2 * Math.PI * (time.getHour() - 4) / 24)) / 2;
                double light = daylight(place, time.toLocalTime().plusMinutes(30));
                hours.put(entry(data, time, day.getString(0), light > 0, day.getDouble(4) * (0.8 + 0.4 * curve),
                        day.getString(5), day.getDouble(3) / 24)
                        .put("temperature", round(day.getDouble(2) + (day.getDouble(1) - day.getDouble(2)) * curve))
                        .put("uvi", round(day.getDouble(6) * light)));
            }
            return new JSONObject().put("meta", meta(place)).put("data", hours);
        });
        route("/forecast/days", (data, query) -> {
            JSONObject place = place(data, Integer.parseInt(param(query, "geonameid")));
            LocalDate today = LocalDate.now(zone(place));
            JSONArray days = new JSONArray();
            for (int i = 0; i < place.getJSONArray("days").length(); i++) {
                JSONArray day = place.getJSONArray("days").getJSONArray(i);
                days.put(entry(data, today.plusDays(i).atStartOfDay(zone(place)), day.getString(0), true,
                        day.getDouble(4), day.getString(5), day.getDouble(3))
                        .put("temperature", new JSONObject().put("day", day.getDouble(1)).put("night", day.getDouble(2)))
                        .put("uvi", day.getDouble(6)));
            }
            return new JSONObject().put("meta", meta(place)).put("data", days);
        });
        route("/seatemperatures", (data, query) -> {
            JSONArray readings = new JSONArray();
            for (String list : new String[] {"places", "beaches"}) {
                JSONArray places = data.getJSONArray(list);
                for (int i = 0; i < places.length(); i++) {
                    JSONObject toponym = places.getJSONObject(i).getJSONObject("toponym");
                    if (places.getJSONObject(i).has("sea")) {
                        readings.put(new JSONObject().put("geonameId", toponym.getInt("geonameid"))
                                .put("location", toponym.getString("name"))
                                .put("temperature", places.getJSONObject(i).getDouble("sea"))
                                .put("lat", toponym.getDouble("lat")).put("lon", toponym.getDouble("lon")));
                    }
                }
            }
            return new JSONObject().put("seaTemperatures", readings);
        });
        route("/hybrid/boundingbox.json", (data, query) -> {
            double lat = Double.parseDouble(param(query, "lat"));
            double lon = Double.parseDouble(param(query, "lon"));
            double latDelta = Double.parseDouble(param(query, "latDelta"));
            double lonDelta = Double.parseDouble(param(query, "lonDelta"));
            int numPlaces = Integer.parseInt(param(query, "numPlaces"));
            List<JSONObject> inside = new ArrayList<>();
            JSONArray places = data.getJSONArray("places");
            for (int i = 0; i < places.length(); i++) {
                JSONObject toponym = places.getJSONObject(i).getJSONObject("toponym");
                if (Math.abs(toponym.getDouble("lat") - lat) <= latDelta
                        && Math.abs(toponym.getDouble("lon") - lon) <= lonDelta) {
                    inside.add(places.getJSONObject(i));
                }
            }
            inside.sort((a, b) -> Double.compare(distance(a, lat, lon), distance(b, lat, lon)));
            JSONArray box = new JSONArray();
            for (JSONObject place : inside.subList(0, Math.min(numPlaces, inside.size()))) {
                box.put(new JSONObject().put("toponym", place.getJSONObject("toponym")).put("forecast", forecast(data, place)));
            }
            return new JSONObject().put("boundingbox", box);
        });
    }

    /** The place with this geonameid; an unknown one is a 404 answer. */
    static JSONObject place(JSONObject data, int geonameid) throws JSONException {
        JSONArray places = data.getJSONArray("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getJSONObject("toponym").getInt("geonameid") == geonameid) {
                return places.getJSONObject(i);
            }
        }
        throw new NoSuchElementException("no place " + geonameid);
    }

    /** The place's weather now as the current weather readers read it: symbol, wind, precipitation, temperature. */
    static JSONObject forecast(JSONObject data, JSONObject place) throws JSONException {
        JSONObject now = place.getJSONObject("now");
        ZonedDateTime time = ZonedDateTime.now(zone(place));
        JSONObject forecast = entry(data, time, now.getString("symbol"), daylight(place, time.toLocalTime()) > 0,
                now.getDouble("wind"), now.getString("direction"), now.getDouble("rain"));
        forecast.remove("starttime");
        return forecast.put("temperature", now.getDouble("temperature"));
    }

    private static JSONObject entry(JSONObject data, ZonedDateTime time, String symbol, boolean day, double wind,
            String direction, double rain) throws JSONException {
        return new JSONObject().put("starttime", DATE.format(time))
                .put("symbol", new JSONObject()
                        .put("name", day ? symbol : data.getJSONObject("night").optString(symbol, symbol))
                        .put("nameDay", symbol).put("title", data.getJSONObject("titles").getString(symbol)))
                .put("wind", new JSONObject().put("speed", round(wind)).put("direction", direction))
                .put("precipitation", new JSONObject().put("value", round(rain)));
    }

    private static JSONObject meta(JSONObject place) throws JSONException {
        LocalDate today = LocalDate.now(zone(place));
        JSONArray sun = place.getJSONArray("sun");
        return new JSONObject().put("toponym", place.getJSONObject("toponym")).put("sun", new JSONArray().put(new JSONObject()
                .put("sunrise", DATE.format(today.atTime(LocalTime.parse(sun.getString(0))).atZone(zone(place))))
                .put("sunset", DATE.format(today.atTime(LocalTime.parse(sun.getString(1))).atZone(zone(place))))
                .put("isValid", true)));
    }

    /** 0 outside the sun times, else the sun's height as 0..1 (1 midway between sunrise and sunset). */
    private static double daylight(JSONObject place, LocalTime time) throws JSONException {
        int rise = LocalTime.parse(place.getJSONArray("sun").getString(0)).toSecondOfDay();
        int set = LocalTime.parse(place.getJSONArray("sun").getString(1)).toSecondOfDay();
        int t = time.toSecondOfDay();
        return t < rise || t >= set ? 0 : Math.sin(Math.PI * (t - rise) / (set - rise));
    }

    private static ZoneId zone(JSONObject place) throws JSONException {
        return ZoneId.of(place.getJSONObject("toponym").getString("timezone"));
    }

    private static double distance(JSONObject place, double lat, double lon) {
        JSONObject toponym = place.optJSONObject("toponym");
        return Math.hypot(toponym.optDouble("lat") - lat, toponym.optDouble("lon") - lon);
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** A missing or blank parameter is a 400 answer, as is a number that does not parse. */
    static String param(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    /**
     * Routes weather-service.example/path to answer, given stubs/data/places.json: an answer's
     * NoSuchElementException is a 404, its IllegalArgumentException a 400.
     */
    static void route(String path, Answer answer) {
        StubServers.route("weather-service.example", path, exchange -> {
            int status = 200;
            String body;
            try {
                body = answer.answer(new JSONObject(StubServers.data("places.json")), StubServers.query(exchange)).toString();
            } catch (NoSuchElementException e) {
                status = 404;
                body = "{\"error\":" + JSONObject.quote(e.getMessage()) + "}";
            } catch (IllegalArgumentException e) {
                status = 400;
                body = "{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            StubServers.send(exchange, status, "application/json", body);
        });
    }
}
