/*
 * Base for the forecast value classes, reading the fields that every forecast kind shares from one
 * JSON object: symbol name, wind speed and direction, and precipitation amount. Subclasses call
 * this constructor first and then add their own fields. symbolName is package-visible, so a
 * subclass can compare against it during its own construction.
 */
package dk.tv2.vejret.model.forecast;

import org.json.JSONException;
import org.json.JSONObject;

abstract class AbstractForecast implements Forecast {
    final String symbolName;
    final float windSpeed;
    final float precipitationAmount;
    final String windDirection;

    /**
     * The symbol, wind and precipitation objects are all required. A missing object or a
     * non-numeric speed or value throws JSONException, and no instance is created.
     */
    public AbstractForecast(JSONObject data) throws JSONException {
        symbolName = data.getJSONObject("symbol").getString("name");
        windSpeed = (float) data.getJSONObject("wind").getDouble("speed");
        precipitationAmount = (float) data.getJSONObject("precipitation").getDouble("value");
        windDirection = data.getJSONObject("wind").getString("direction");
    }

    public String getSymbolName() {
        return symbolName;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection(){
        return windDirection;
    }

    public float getPrecipitationAmount() {
        return precipitationAmount;
    }
}
