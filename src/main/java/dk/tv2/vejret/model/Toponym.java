/*
 * Reads a place's id, names, position and time zone from its JSON once, in the constructor, and
 * keeps that JSON so getData can return the form the place was built from. The second constructor
 * builds the same JSON from a WaterTemp and parses it through the first.
 */
package dk.tv2.vejret.model;

import com.google.android.gms.maps.model.LatLng;

import dk.tv2.vejret.model.watertemp.WaterTemp;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place, read from its JSON form (the weather service's toponym and the saved history):
 * {"geonameid": 2618425, "name": "København", "fullName": "København, Hovedstaden",
 * "lat": 55.67594, "lon": 12.56553, "timezone": "Europe/Copenhagen"}.
 */
public class Toponym {

	private final JSONObject data;
	private final int geonameId;
	private final String name;
	private final String fullName;
	private final LatLng position;
	private final TimeZone timeZone;

	public Toponym(JSONObject data) throws JSONException {
		this.data = data;
		// Any missing or mistyped key throws JSONException, so no Toponym is built with unset
		// fields; LoadNearbyToponymTask catches this and reports failure.
		geonameId = data.getInt("geonameid");
		name = data.getString("name");
		fullName = data.getString("fullName");
		position = new LatLng(data.getDouble("lat"), data.getDouble("lon"));
		// TimeZone.getTimeZone returns GMT for an id it does not know, rather than failing.
		timeZone = TimeZone.getTimeZone(data.getString("timezone"));
	}

	/**
	 * The full name repeats the WaterTemp's name, and the time zone is stored by its id so that
	 * the first constructor can read it back.
	 */
	public Toponym(WaterTemp waterTemp) throws JSONException {
		this(new JSONObject()
				.put("geonameid", waterTemp.getGeonameId())
				.put("name", waterTemp.getName())
				.put("fullName", waterTemp.getName())
				.put("lat", waterTemp.getPosition().latitude)
				.put("lon", waterTemp.getPosition().longitude)
				.put("timezone", waterTemp.getTimeZone().getID()));
	}

	public int getGeonameId() {
		return geonameId;
	}

	public String getName() {
		return name;
	}

	public String getFullName() {
		return fullName;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public LatLng getPosition() {
		return position;
	}

	/**
	 * Returns the held object itself. Changing it later does not update the fields already parsed.
	 */
	public JSONObject getData() {
		return data;
	}
}
