/*
 * Marker type for HourForecast wrappers; it adds no methods of its own.
 */
package dk.tv2.vejret.model.forecast;

public interface  HourForecastDecorator extends HourForecast {
}
