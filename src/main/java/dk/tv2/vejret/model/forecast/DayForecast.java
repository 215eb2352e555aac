/*
 * Forecast for a whole day, with its start time and separate day and night temperatures.
 */
package dk.tv2.vejret.model.forecast;

import java.util.Date;

public interface DayForecast extends Forecast {
    Date getStartTime();
    float getTemperatureDay();
    float getTemperatureNight();
}
