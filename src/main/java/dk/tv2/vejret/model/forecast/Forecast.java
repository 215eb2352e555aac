/*
 * Package-private contract shared by all forecast kinds: weather symbol, wind and precipitation.
 */
package dk.tv2.vejret.model.forecast;

interface Forecast {
    String getSymbolName();
    float getWindSpeed();
    String getWindDirection();
    float getPrecipitationAmount();
}
