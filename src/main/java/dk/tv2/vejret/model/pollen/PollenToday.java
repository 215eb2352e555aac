package dk.tv2.vejret.model.pollen;

import java.util.ArrayList;
import java.util.List;

/**
 * Today's pollen readings; makePresentables shows them as numbers under the DAGENS POLLENTAL
 * title.
 */
public class PollenToday {

    private String name;
    private String forecastType;
    /**
     * Starts as an empty list, so a new instance never returns null here unless the setter is
     * given null.
     */
    private List<MeasuringStation> measuringStations = new ArrayList<>();

    /**
     * getName and return the field "name"
     */
    public String getName() {
        return name;
    }

    /**
     * setName and set the field "name"
     */
    public void setName(final String name) {
        this.name = name;
    }

    /**
     * getForecastType and return the field "forecastType"
     */
    public String getForecastType() {
        return forecastType;
    }

    /**
     * setForecastType and set the field "forecastType"
     */
    public void setForecastType(final String forecastType) {
        this.forecastType = forecastType;
    }

    /**
     * getMeasuringStations and return the field "measuringStations"
     */
    public List<MeasuringStation> getMeasuringStations() {
        return measuringStations;
    }

    /**
     * setMeasuringStations and set the field "measuringStations"
     */
    public void setMeasuringStations(final List<MeasuringStation> measuringStations) {
        this.measuringStations = measuringStations;
    }

}
