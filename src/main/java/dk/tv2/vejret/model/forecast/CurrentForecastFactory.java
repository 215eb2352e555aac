/*
 * Builds a current forecast from JSON behind the public interface. When any required field is
 * missing, it prints the stack trace and returns null.
 */
package dk.tv2.vejret.model.forecast;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentForecastFactory {

	public CurrentForecast createCurrentForecast(JSONObject data) {
		DefaultCurrentForecast currentForecast = null;
		
		try {
			currentForecast = new DefaultCurrentForecast(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return currentForecast;
	}
}
