package dk.tv2.vejret.model;

import android.content.Context;

import java.util.Date;

import org.json.JSONObject;

/**
 * Loads the current weather of all given places (one answer, "forecast" keyed by geonameid) into
 * DataHolder with its age, then broadcasts "LoadCurrentWeatherTaskDONE" (or FAILED).
 */
public class LoadCurrentWeatherTask extends MyTaskBase<Toponym, Integer, JSONObject> {

	public LoadCurrentWeatherTask(Context context) {
		super(context);
	}

	@Override
	protected JSONObject doInBackground(Toponym... toponyms) {
		StringBuilder ids = new StringBuilder();
		for (Toponym toponym : toponyms) {
			if (ids.length() > 0) {
				ids.append(",");
			}
			ids.append(toponym.getGeonameId());
		}
		JSONObject weather = loadJSON("forecast/current", "geonameids=" + ids);
		if (weather == null || !valid()) {
			failed();
			return null;
		}
		DataHolder.getInstance(context).setCurrentWeather(weather);
		DataHolder.getInstance(context).setCurrentWeatherAge(new Date());
		done();
		return weather;
	}
}
