package dk.tv2.vejret.model;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Searches places by name. The answer ("geonames" and each one's current weather under
 * "forecast") is stored as the search weather in DataHolder, then "LoadPlacesTaskDONE" (or FAILED)
 * is broadcast.
 */
public class LoadPlacesTask extends MyTaskBase<String, Integer, JSONObject> {

	public LoadPlacesTask(Context context) {
		super(context);
	}

	@Override
	protected JSONObject doInBackground(String... queries) {
		JSONObject weather = loadJSON("search", "q=" + Uri.encode(queries[0]));
		if (weather == null || !valid()) {
			failed();
			return null;
		}
		DataHolder.getInstance(context).setSearchWeather(weather);
		done();
		return weather;
	}
}
