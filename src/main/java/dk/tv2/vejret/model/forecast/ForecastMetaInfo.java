/*
 * Sun times, their validity flag and the start time of a forecast series.
 */
package dk.tv2.vejret.model.forecast;

import java.util.Date;

public interface ForecastMetaInfo {
    Date getSunrise();
    Date getSunset();
    Date getStartTime();
    boolean isSunriseAndSunsetValid ();
}
