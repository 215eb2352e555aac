/*
 * Hourly forecast read from JSON on top of the base fields, adding a start time, a temperature, a
 * UV index from "uvi" and a day flag.
 */
package dk.tv2.vejret.model.forecast;

import dk.tv2.vejret.model.DateParser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultHourForecast extends AbstractForecast implements HourForecast {
    private final Date startTime;
    final boolean is_day;
    final float temperature;
    final float uv;

    public DefaultHourForecast(JSONObject data, DateParser dateParser) throws ParseException, JSONException {
        super(data);
        startTime = dateParser.parseDate(data.getString("starttime"));
        // This relies on symbolName having been set by the base constructor. When the symbol's
        // name equals its "nameDay" variant the hour counts as day; any other name counts as
        // night.
        is_day = symbolName.equals(data.getJSONObject("symbol").getString("nameDay"));
        temperature = (float) data.getDouble("temperature");
        uv = (float) data.getDouble("uvi");
    }

    public Date getStartTime() {
        return startTime;
    }

    public boolean isDay() {
        return is_day;
    }

    public float getTemperature() {
        return temperature;
    }

    public float getUv() {
        return uv;
    }
}
