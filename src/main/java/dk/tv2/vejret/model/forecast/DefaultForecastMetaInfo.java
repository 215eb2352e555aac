/*
 * Reads metadata from a whole forecast response rather than from one entry. Sunrise, sunset and
 * their validity flag come from the first element of meta.sun, and the start time from the first
 * element of the data array. All dates go through the supplied DateParser.
 */
package dk.tv2.vejret.model.forecast;

import dk.tv2.vejret.model.DateParser;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultForecastMetaInfo implements ForecastMetaInfo {
    private final Date sunrise;
    private final Date sunset;
    private final Date startTime;
    final boolean is_valid_sun;

    public DefaultForecastMetaInfo(JSONObject data, DateParser dateParser) throws ParseException, JSONException {
        // An empty sun or data array makes getJSONObject(0) throw JSONException, so construction
        // fails instead of leaving fields unset.
        sunrise = dateParser.parseDate(data.getJSONObject("meta").getJSONArray("sun").getJSONObject(0).getString("sunrise"));
        sunset = dateParser.parseDate(data.getJSONObject("meta").getJSONArray("sun").getJSONObject(0).getString("sunset"));
        startTime = dateParser.parseDate(data.getJSONArray("data").getJSONObject(0).getString("starttime"));
        is_valid_sun = data.getJSONObject("meta").getJSONArray("sun").getJSONObject(0).getBoolean("isValid");
    }

    public Date getSunrise() {
        return sunrise;
    }

    public Date getSunset() {
        return sunset;
    }

    public Date getStartTime() {
        return startTime;
    }

    public boolean isSunriseAndSunsetValid() {
        return is_valid_sun;
    }
}
