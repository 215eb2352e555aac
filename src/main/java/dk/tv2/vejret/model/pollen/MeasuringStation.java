package dk.tv2.vejret.model.pollen;

import java.util.ArrayList;
import java.util.List;

/**
 * One city's readings in a pollen section; filled by Gson, so field names must match the keys in
 * the service JSON.
 */
public class MeasuringStation {

    private String city;
    private List<Measure> measures = new ArrayList<>();

    public String getCity() {
        return city;
    }

    public List<Measure> getMeasures() {
        return measures;
    }

    /**
     * The first measure with this name, or null when the station has none.
     */
    public Measure getMeasureFromMeasureName(final String measureName) {
        for (Measure measure : measures) {
            if (measure.getMeasureName().equals(measureName)) {
                return measure;
            }
        }
        return null;
    }
}
