package dk.tv2.vejret.model;

import android.content.Context;
import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the place nearest to a position and stores it as the nearby toponym in DataHolder,
 * then broadcasts "LoadNearbyToponymTaskDONE" (or FAILED).
 */
public class LoadNearbyToponymTask extends MyTaskBase<Location, Integer, Toponym> {

	public LoadNearbyToponymTask(Context context) {
		super(context);
	}

	@Override
	protected Toponym doInBackground(Location... locations) {
		JSONObject answer = loadJSON("nearby", "lat=" + locations[0].getLatitude() + "&lon=" + locations[0].getLongitude());
		Toponym toponym = null;
		try {
			if (answer != null) {
				toponym = new Toponym(answer.getJSONObject("toponym"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (toponym == null || !valid()) {
			failed();
			return null;
		}
		DataHolder.getInstance(context).setNearbyToponym(toponym);
		done();
		return toponym;
	}
}
