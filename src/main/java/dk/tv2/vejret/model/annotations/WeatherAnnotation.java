/*
 * Immutable value for one map marker: a temperature, an optional symbol key, the annotation kind
 * and the place it belongs to. Weather-symbol annotations carry a symbol key from the forecast.
 * Water-temperature annotations are built with a null key, so readers should check the type before
 * using it.
 */
package dk.tv2.vejret.model.annotations;

import dk.tv2.vejret.model.Toponym;

public class WeatherAnnotation {
    public enum WeatherAnnotationType {
        WEATHER_SYMBOL_TYPE,
        WATER_TEMPERATURE_TYPE
    }

    private final float temperature;
    private final String symbolKey;
    private final WeatherAnnotationType type;
    private final Toponym toponym;

    public WeatherAnnotation(float temperature, String symbolKey, WeatherAnnotationType type, Toponym toponym) {
        this.temperature = temperature;
        this.symbolKey = symbolKey;
        this.type = type;
        this.toponym = toponym;
    }

    public float getTemperature() {
        return temperature;
    }

    public String getSymbolKey() {
        return symbolKey;
    }

    public WeatherAnnotationType getType() {
        return type;
    }

    public Toponym getToponym() {
        return toponym;
    }
}
