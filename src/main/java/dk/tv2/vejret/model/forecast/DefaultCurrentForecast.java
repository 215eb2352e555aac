/*
 * Current forecast read from JSON. The shared fields come from the base class, then the symbol's
 * "title" becomes the description and the top-level "temperature" becomes the temperature. Missing
 * fields throw JSONException from the constructor.
 */
package dk.tv2.vejret.model.forecast;

import org.json.JSONException;
import org.json.JSONObject;

final class DefaultCurrentForecast extends AbstractForecast implements CurrentForecast {

	private final String symbolDescription;
	private final float temperature;
	
	public DefaultCurrentForecast(JSONObject data) throws JSONException {
		super(data);
		this.symbolDescription = data.getJSONObject("symbol").getString("title");
		this.temperature = (float) data.getDouble("temperature");
	}

	public String getSymbolDescription() {
		return this.symbolDescription;
	}

	public float getTemperature() {
		return this.temperature;
	}

}
