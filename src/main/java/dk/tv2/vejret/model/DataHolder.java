/*
 * Keeps the weather state in one lazily created instance. Each field has a plain getter and setter
 * and starts null, so a reader must expect null until the matching load task has stored a value. A
 * setter replaces the earlier value outright.
 */
package dk.tv2.vejret.model;

import android.content.Context;

import dk.tv2.vejret.model.annotations.WeatherAnnotation;

import java.util.Date;

import org.json.JSONObject;

/**
 * The app's shared weather state, kept in memory for the life of the process. The load tasks
 * store their answers here and broadcast; the screens and the widget read them back.
 */
public class DataHolder {

	private static DataHolder instance;

	/**
	 * The current, nearby and map toponyms are separate slots. LoadNearbyToponymTask fills only
	 * nearbyToponym.
	 */
	private Toponym currentToponym;
	private Toponym nearbyToponym;
	private Toponym newMapToponym;
	private JSONObject currentWeather;
	/**
	 * LoadCurrentWeatherTask sets this to the load time right after it stores currentWeather.
	 */
	private Date currentWeatherAge;
	private JSONObject hourWeather;
	private JSONObject dayWeather;
	/**
	 * The whole answer of the last place search from LoadPlacesTask; a new search overwrites it.
	 */
	private JSONObject searchWeather;
	private WeatherAnnotation[] weatherAnnotations;

	/**
	 * Synchronized so that two threads calling this for the first time cannot create two
	 * instances.
	 */
	public static synchronized DataHolder getInstance(Context context) {
		if (instance == null) {
			instance = new DataHolder();
		}
		return instance;
	}

	public Toponym getCurrentToponym() {
		return currentToponym;
	}

	public void setCurrentToponym(Toponym currentToponym) {
		this.currentToponym = currentToponym;
	}

	public Toponym getNearbyToponym() {
		return nearbyToponym;
	}

	public void setNearbyToponym(Toponym nearbyToponym) {
		this.nearbyToponym = nearbyToponym;
	}

	public Toponym getNewMapToponym() {
		return newMapToponym;
	}

	public void setNewMapToponym(Toponym newMapToponym) {
		this.newMapToponym = newMapToponym;
	}

	public JSONObject getCurrentWeather() {
		return currentWeather;
	}

	public void setCurrentWeather(JSONObject currentWeather) {
		this.currentWeather = currentWeather;
	}

	public Date getCurrentWeatherAge() {
		return currentWeatherAge;
	}

	public void setCurrentWeatherAge(Date currentWeatherAge) {
		this.currentWeatherAge = currentWeatherAge;
	}

	public JSONObject getHourWeather() {
		return hourWeather;
	}

	public void setHourWeather(JSONObject hourWeather) {
		this.hourWeather = hourWeather;
	}

	public JSONObject getDayWeather() {
		return dayWeather;
	}

	public void setDayWeather(JSONObject dayWeather) {
		this.dayWeather = dayWeather;
	}

	public JSONObject getSearchWeather() {
		return searchWeather;
	}

	public void setSearchWeather(JSONObject searchWeather) {
		this.searchWeather = searchWeather;
	}

	public WeatherAnnotation[] getWeatherAnnotations() {
		return weatherAnnotations;
	}

	/**
	 * Stores the array reference as given, so later changes to that array show through the getter.
	 */
	public void setWeatherAnnotations(WeatherAnnotation[] weatherAnnotations) {
		this.weatherAnnotations = weatherAnnotations;
	}
}
