/*
 * A row that only records the type code it was created with.
 */
package dk.tv2.vejret.weatherlist;

final class ConcreteWeatherSectionRow implements WeatherSectionRow {
	
	private int type;

	public ConcreteWeatherSectionRow(int type) {
		this.type = type;
	}
	
	@Override
	public int getType() {
		return type;
	}

}
