/*
 * Merges a list of hourly forecasts into a single HourForecast. Start time, symbol and day flag
 * come from the first forecast. Temperature, wind, precipitation and UV are aggregated over all of
 * them once in the constructor and stay fixed afterwards.
 */
package dk.tv2.vejret.model.forecast;

import java.util.ArrayList;
import java.util.Date;

public final class HourForecastCombiningDecorator implements HourForecastDecorator {
    final HourForecast forecast;
    float temperature;
    float windSpeed;
    String windDirection;
    float precipitationAmount;
    float uv;

    /**
     * The list must be non-empty, since element zero supplies the start time, the symbol and the
     * seed values. The order of the make calls does not matter, because each reads only the list
     * and the first forecast.
     */
    public HourForecastCombiningDecorator(ArrayList<HourForecast> forecasts) {
        forecast = forecasts.get(0);

        makeTemperature(forecasts);
        makeWindSpeedAndDirection(forecasts);
        makePrecipitationAmount(forecasts);
        makeUv(forecasts);
    }

    private void makeUv(ArrayList<HourForecast> forecasts) {
        uv = forecast.getUv();

        // The loop variable shadows the field. The first forecast is visited again, which does not
        // change a maximum, so the result is the highest UV in the list.
        for(HourForecast forecast : forecasts) {
            if (forecast.getUv() > uv) {
                uv = forecast.getUv();
            }
        }
    }

    /**
     * Precipitation is summed rather than maximised, so hours of 0.5, 1.0 and 0 give 1.5.
     */
    private void makePrecipitationAmount(ArrayList<HourForecast> forecasts) {
        precipitationAmount = 0;

        for(HourForecast forecast : forecasts) {
            precipitationAmount += forecast.getPrecipitationAmount();
        }
    }

    private void makeWindSpeedAndDirection(ArrayList<HourForecast> forecasts) {
        windSpeed = forecast.getWindSpeed();
        windDirection = forecast.getWindDirection();

        // The direction is taken from the forecast with the strongest wind. Because the comparison
        // is strict, the earlier forecast wins a tie.
        for (HourForecast forecast : forecasts) {
            if (forecast.getWindSpeed() > windSpeed) {
                windSpeed = forecast.getWindSpeed();
                windDirection = forecast.getWindDirection();
            }
        }
    }

    private void makeTemperature(ArrayList<HourForecast> forecasts) {
        temperature = forecast.getTemperature();

        // The first hour's day flag chooses the aggregate: a day slot reports the maximum
        // temperature and a night slot the minimum. Example: temperatures 12, 15 and 13 give 15 if
        // the first hour is day and 12 if it is night.
        if (forecast.isDay()) {
            for (HourForecast forecast : forecasts) {
                if (forecast.getTemperature() > temperature) {
                    temperature = forecast.getTemperature();
                }
            }

        } else {
            for (HourForecast forecast : forecasts) {
                if (forecast.getTemperature() < temperature) {
                    temperature = forecast.getTemperature();
                }
            }
        }
    }

    public Date getStartTime() {
        return forecast.getStartTime();
    }

    public String getSymbolName() {
        return forecast.getSymbolName();
    }

    public boolean isDay() {
        return forecast.isDay();
    }

    public float getTemperature() {
        return temperature;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public float getPrecipitationAmount() {
        return precipitationAmount;
    }

    public float getUv() {
        return uv;
    }
}
