/*
 * Forecast for one hour, adding a start time, a day flag, a temperature and a UV index.
 */
package dk.tv2.vejret.model.forecast;

import java.util.Date;

public interface HourForecast extends Forecast {
    Date getStartTime();
    boolean isDay();
    float getTemperature();
    float getUv();
}
