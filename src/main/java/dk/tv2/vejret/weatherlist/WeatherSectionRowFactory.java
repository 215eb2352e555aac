/*
 * Creates rows that carry just the given type code; ConcreteWeatherSection builds all of its rows
 * through the factory passed to it.
 */
package dk.tv2.vejret.weatherlist;

public class WeatherSectionRowFactory {
	public WeatherSectionRow createRow(int type) {
		return new ConcreteWeatherSectionRow(type);
	}
}
