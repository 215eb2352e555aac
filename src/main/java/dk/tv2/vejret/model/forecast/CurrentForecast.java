/*
 * Forecast for the present moment, adding a readable symbol description and a single temperature.
 */
package dk.tv2.vejret.model.forecast;

public interface CurrentForecast extends Forecast {
	String getSymbolDescription();
	float getTemperature();
}
