/*
 * Turns a JSON array of daily forecasts into DayForecast objects, using the injected date parser
 * for start times.
 */
package dk.tv2.vejret.model.forecast;

import dk.tv2.vejret.model.DateParser;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DayForecastFactory {
    private DateParser dateParser;

    public DayForecastFactory(DateParser dateParser) {
        this.dateParser = dateParser;
    }

    /**
     * Entries that fail to parse are dropped rather than aborting the list. The result can
     * therefore be shorter than the input, and its indexes need not match the array's.
     */
    public ArrayList<DayForecast> createDayForecastList(JSONArray days) {
        ArrayList<DayForecast> forecasts = new ArrayList<DayForecast>();
        for(int i = 0; i < days.length (); i++){
            DayForecast forecast = createDayForecast(days, i);
            if (forecast != null) {
                forecasts.add(forecast);
            }
        }
        return forecasts;
    }

    /**
     * An index at or beyond the array length gives null. A negative index reaches getJSONObject,
     * which throws JSONException, so it also ends in null.
     */
    public DayForecast createDayForecast(JSONArray days, int index) {
        if (index >= days.length()) {
            return null;
        }

        try{
            JSONObject data = days.getJSONObject(index);
            return new DefaultDayForecast(data, dateParser);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }
}
