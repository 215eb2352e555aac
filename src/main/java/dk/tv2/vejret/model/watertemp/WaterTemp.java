/*
 * Immutable record of one sea temperature reading, filled from a JSON object with the fields
 * geonameId, location, temperature, lat and lon.
 */
package dk.tv2.vejret.model.watertemp;

import com.google.android.gms.maps.model.LatLng;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public final class WaterTemp {

	private final int geonameId;
	private final String name;
	private final float temperature;
	private final LatLng position;
	private final TimeZone timeZone;
	
	/**
	 * A missing or non-numeric field throws JSONException before the object is complete. The
	 * temperature double is narrowed to float, and the time zone is Copenhagen whatever the JSON
	 * holds.
	 */
	public WaterTemp(JSONObject json)  throws JSONException {
		geonameId = json.getInt("geonameId");
		name = json.getString("location");
		temperature = (float)json.getDouble("temperature");
		position = new LatLng(json.getDouble("lat"), json.getDouble("lon"));
		timeZone = TimeZone.getTimeZone("Europe/Copenhagen");
	}

	public int getGeonameId() {
		return geonameId;
	}

	public String getName() {
		return name;
	}

	public float getTemperature() {
		return temperature;
	}

	public LatLng getPosition() {
		return position;
	}
	
	public TimeZone getTimeZone() {
		return timeZone;
	}
}
