/*
 * Daily forecast read from JSON on top of the shared base fields. The "starttime" string is parsed
 * with the supplied DateParser. The "temperature" object must hold numeric "day" and "night"
 * values. A missing field throws JSONException and an unparsable date throws ParseException; both
 * are left to the caller, as DayForecastFactory does when it catches them.
 */
package dk.tv2.vejret.model.forecast;

import dk.tv2.vejret.model.DateParser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultDayForecast extends AbstractForecast implements DayForecast {
    private final Date startTime;
    final float temperatureDay;
    final float temperatureNight;

    public DefaultDayForecast(JSONObject data, DateParser dateParser) throws ParseException, JSONException {
        super(data);
        startTime = dateParser.parseDate(data.getString("starttime"));
        temperatureDay = (float) data.getJSONObject("temperature").getDouble("day");
        temperatureNight = (float) data.getJSONObject("temperature").getDouble("night");
    }

    public Date getStartTime() {
        return startTime;
    }

    public float getTemperatureDay() {
        return temperatureDay;
    }

    public float getTemperatureNight() {
        return temperatureNight;
    }
}
