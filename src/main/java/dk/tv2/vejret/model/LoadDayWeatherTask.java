package dk.tv2.vejret.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Loads the day forecast of one place into DataHolder, then broadcasts
 * "LoadDayWeatherTaskDONE" (or FAILED).
 */
public class LoadDayWeatherTask extends MyTaskBase<Toponym, Integer, JSONObject> {

	public LoadDayWeatherTask(Context context) {
		super(context);
	}

	@Override
	protected JSONObject doInBackground(Toponym... toponyms) {
		JSONObject weather = loadJSON("forecast/days", "geonameid=" + toponyms[0].getGeonameId());
		if (weather == null || !valid()) {
			failed();
			return null;
		}
		DataHolder.getInstance(context).setDayWeather(weather);
		done();
		return weather;
	}
}
