/*
 * Turns a JSON array of hourly entries into forecasts, parsing each entry as a DefaultHourForecast
 * with the shared DateParser. Arrays of 48 or more entries are read in pairs, and each pair is
 * wrapped in one HourForecastCombiningDecorator; shorter arrays give one forecast per entry.
 */
package dk.tv2.vejret.model.forecast;

import dk.tv2.vejret.model.DateParser;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HourForecastFactory {
    private DateParser dateParser;

    public HourForecastFactory(DateParser dateParser) {
        this.dateParser = dateParser;
    }

    public ArrayList<HourForecast> createHourForecastList(JSONArray hoursJSONArray) {
        // Example: 47 entries give 47 forecasts; 50 entries give pairs (0,1) to (48,49), so 25
        // combined forecasts.
        int noForecastsPerEntry = hoursJSONArray.length() < 48 ? 1 : 2;

        ArrayList<HourForecast> hourForecastList = new ArrayList<>();
        for (int i = 0; i < hoursJSONArray.length(); i+=noForecastsPerEntry) {
            HourForecast hourForecast = createHourForecast(hoursJSONArray, i);
            // A failed entry is skipped; in pair mode i still jumps by 2, so its partner is
            // dropped too.
            if (hourForecast == null) {
                continue;
            }

            if (noForecastsPerEntry == 1) {
                hourForecastList.add(hourForecast);
            } else {
                ArrayList<HourForecast> hourForecasts = new ArrayList<>();
                hourForecasts.add(hourForecast);
                boolean failed = false;
                for (int x = i + 1; x < i + noForecastsPerEntry; x++) {
                    hourForecast = createHourForecast(hoursJSONArray, x);
                    if (hourForecast == null) {
                        failed = true;
                        break;
                    } else {
                        hourForecasts.add(hourForecast);
                    }
                }

                // Both entries must parse. With 49 entries, index 49 is out of range,
                // getJSONObject throws, and the last entry is dropped.
                if (!failed) {
                    hourForecastList.add(new HourForecastCombiningDecorator(hourForecasts));
                }
            }
        }
        return hourForecastList;
    }

    private HourForecast createHourForecast(JSONArray hoursJSONArray, int i) {
        try {
            JSONObject hourForecastJSON = hoursJSONArray.getJSONObject(i);
            return new DefaultHourForecast(hourForecastJSON, dateParser);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
