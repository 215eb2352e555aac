/*
 * Row type codes shared by sections and their rows; a row is identified only by getType.
 */
package dk.tv2.vejret.weatherlist;

public interface WeatherSectionRow {
	static public final int HEADER = 1, CONTENT = 2, READMORE = 3, BUTTON = 4, AD_TOP = 5, AD_MID = 6;

	int getType();
}
