package dk.tv2.vejret.model;

import android.content.Context;

import org.json.JSONObject;

/**
 * Loads the hour forecast of one place into DataHolder, then broadcasts
 * "LoadHourWeatherTaskDONE" (or FAILED).
 */
public class LoadHourWeatherTask extends MyTaskBase<Toponym, Integer, JSONObject> {

	public LoadHourWeatherTask(Context context) {
		super(context);
	}

	@Override
	protected JSONObject doInBackground(Toponym... toponyms) {
		JSONObject weather = loadJSON("forecast/hours", "geonameid=" + toponyms[0].getGeonameId());
		if (weather == null || !valid()) {
			failed();
			return null;
		}
		DataHolder.getInstance(context).setHourWeather(weather);
		done();
		return weather;
	}
}
