package dk.tv2.vejret.model.pollen;

/**
 * One reading of a station: a pollen or spore name, its count and its level as text. Filled by
 * Gson, so field names must match the keys in the service JSON.
 */
public class Measure {

    private String measureName;
    private int value;
    private String levelType;

    public String getMeasureName() {
        return measureName;
    }

    public int getValue() {
        return value;
    }

    public String getLevelType() {
        return levelType;
    }
}
