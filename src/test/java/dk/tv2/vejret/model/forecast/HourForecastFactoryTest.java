/*
 * Feeds HourForecastFactory JSON hour arrays built by hours, time and set and checks the list it
 * returns. hours makes consecutive hourly entries from midnight of a fixed day at +0200, all with
 * the same weather, and set overwrites one entry's temperature, rain, wind and UV so the two hours
 * of a pair can differ.
 */
package dk.tv2.vejret.model.forecast;

import static org.junit.Assert.assertEquals;

import dk.tv2.vejret.model.ApiUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The hour strip's rules: 48+ hours are shown in pairs, each pair combined into one forecast. */
public class HourForecastFactoryTest {

    private final ApiUtil api = new ApiUtil();

    @Test
    public void pairsFortyEightHoursAndDropsAPairWithAFailingEntry() throws Exception {
        // Below 48 hours each hour is its own forecast; from 48 up two consecutive hours make one,
        // so 48 gives 24.
        assertEquals(47, create(hours(47)).size());
        assertEquals(24, create(hours(48)).size());
        assertEquals(24, create(hours(49)).size()); // the odd last hour has no partner

        JSONArray hours = hours(48);
        // Entry 5 is the second hour of the pair of hours 4 and 5, so that pair is dropped and 24
        // pairs become 23.
        hours.getJSONObject(5).put("starttime", "not a date");
        ArrayList<HourForecast> forecasts = create(hours);
        assertEquals(23, forecasts.size());
        // With the pair of hours 4 and 5 gone, the third forecast is the pair that starts at hour
        // 6.
        assertEquals(api.parseDate(time(6)), forecasts.get(2).getStartTime());
    }

    @Test
    public void combinesEachPairByTheRulesOfDayAndNight() throws Exception {
        JSONArray hours = hours(48);
        set(hours.getJSONObject(0), 12, 0.5, 4, "n", 2.5);
        set(hours.getJSONObject(1), 15, 1.2, 7, "sw", 3.1);
        set(hours.getJSONObject(2), 12, 0, 5, "e", 0).getJSONObject("symbol").put("name", "moon");
        set(hours.getJSONObject(3), 9, 0, 5, "w", 0);
        ArrayList<HourForecast> forecasts = create(hours);

        HourForecast day = forecasts.get(0);
        assertEquals(api.parseDate(time(0)), day.getStartTime());
        assertEquals(15, day.getTemperature(), 0.001); // day: warmest
        // Rain is summed, 0.5 + 1.2 = 1.7; wind speed and UV take the higher value, and the
        // direction comes with the stronger wind.
        assertEquals(1.7, day.getPrecipitationAmount(), 0.001);
        assertEquals(7, day.getWindSpeed(), 0.001);
        assertEquals("sw", day.getWindDirection());
        assertEquals(3.1, day.getUv(), 0.001);

        HourForecast night = forecasts.get(1);
        // The night pair is expected to carry the symbol name set on its first hour, hour 2.
        assertEquals("moon", night.getSymbolName());
        assertEquals(9, night.getTemperature(), 0.001); // night: coldest
        assertEquals("e", night.getWindDirection()); // equal winds keep the first
    }

    private ArrayList<HourForecast> create(JSONArray hours) {
        return new HourForecastFactory(api).createHourForecastList(hours);
    }

    private static String time(int hour) {
        // The day rolls over every 24 hours: hour 25 gives the next day at 01:00.
        return String.format("2024-06-%02dT%02d:00:00+0200", 3 + hour / 24, hour % 24);
    }

    private static JSONArray hours(int count) throws JSONException {
        JSONArray hours = new JSONArray();
        for (int i = 0; i < count; i++) {
            // Each entry starts at 10 degrees, no rain, wind 3 from s, UV 1 and the sun symbol.
            hours.put(set(new JSONObject().put("starttime", time(i))
                    .put("symbol", new JSONObject().put("name", "sun").put("nameDay", "sun")), 10, 0, 3, "s", 1));
        }
        return hours;
    }

    private static JSONObject set(JSONObject hour, double temperature, double rain, double wind, String direction,
            double uv) throws JSONException {
        return hour.put("temperature", temperature).put("uvi", uv)
                .put("precipitation", new JSONObject().put("value", rain))
                .put("wind", new JSONObject().put("speed", wind).put("direction", direction));
    }
}
