/*
 * Turns a parsed PollenDataSet into the ordered list of rows for the pollen screen.
 * makePresentables lays out three sections: today's pollen, fungal spores and tomorrow's alert.
 * makePollenData builds each section's data rows by finding the Copenhagen and Viborg stations by
 * city name, merging their measure names into one distinct list and reading each station's entry
 * for every name. The int constants are the view-type ids returned by getType and the two display
 * modes of makePollenData.
 */
package dk.tv2.vejret.model.pollen;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class PollenUtil {

    public static final String COPENHAGEN_CITY_NAME = "København";
    public static final String VIBORG_CITY_NAME = "Viborg";

    /**
     * Distinct view-type ids, one per PollenPart row class, returned from getType.
     */
    public static final int DATA_VIEW = 0;
    public static final int AD_VIEW = 1;
    public static final int HEADER_VIEW = 2;
    public static final int SOURCE_VIEW = 3;
    public static final int TITLE_VIEW = 4;

    /**
     * Display modes: POLLEN_VALUES shows numbers and POLLEN_TEXT shows level-type text; any other
     * int falls into the numeric branch.
     */
    public static final int POLLEN_VALUES = 0;
    public static final int POLLEN_TEXT = 1;


    // Represents all data for the fragment
    public static List<IPollenContent> makePresentables(PollenDataSet data){
        // The list holds eight fixed rows plus the data rows; for example, 3 pollen types today, 2
        // spore types and 3 for tomorrow give 16 rows.
        List<IPollenContent> pollenContents = new ArrayList<>();

        pollenContents.add(new PollenPart.ViewTitle("DAGENS POLLENTAL"));
        pollenContents.add(new PollenPart.ViewHeader("POLLEN", "VIBORG", "KØBENHAVN"));
        // Requires data and its pollenToday, fungalSporeLevel and pollenAlert to be non-null,
        // since each is dereferenced.
        pollenContents.addAll(makePollenData(POLLEN_VALUES, data.getPollenToday().getMeasuringStations()));
        pollenContents.add(new PollenPart.ViewHeader("SVAMPESPORER", "VIBORG", "KØBENHAVN"));
        // Spores use POLLEN_TEXT, so their cells show level types instead of numbers.
        pollenContents.addAll(makePollenData(POLLEN_TEXT, data.getFungalSporeLevel().getMeasuringStations() ));
        // The source row closes today's two sections, and the one ad row follows it before
        // tomorrow's section.
        pollenContents.add(new PollenPart.ViewSource()); pollenContents.add(new PollenPart.ViewAd());
        pollenContents.add(new PollenPart.ViewTitle("VARSEL FOR IMORGEN"));
        pollenContents.add(new PollenPart.ViewHeader("POLLEN", "VIBORG", "KØBENHAVN"));
        pollenContents.addAll(makePollenData(POLLEN_VALUES, data.getPollenAlert().getMeasuringStations()));
        pollenContents.add(new PollenPart.ViewSource());

        return pollenContents;
    }


    /**
     * Merges the measures of all given measuring stations into one list,
     * keeping only the first measure for each measure name
     *
     * @param measureLists List of measureLists for measuringStations.measures
     * @return A list of measures with distinct measure names
     */
    public static List<Measure> getValidMeasuresFromMeasuringStations(final List<Measure>... measureLists){
        // Order follows first appearance: for a shared name the earliest list wins, and repeats
        // within one list are dropped too. For example, Copenhagen [Birk, Græs] and Viborg [Græs,
        // Bynke] give [Birk, Græs, Bynke], with Græs taken from Copenhagen. Each check scans the
        // result so far, so the cost grows with the product of the sizes.
        final List<Measure> validatedMeasures = new ArrayList<>();

        for (int i = 0; i<measureLists.length; i++){
            final List<Measure> measures = measureLists[i];
            for (int j = 0; j<measures.size(); j++){
                final Measure measure = measures.get(j);

                if(!containsMeasure(measure, validatedMeasures)){ // add if it doesn't already exist
                    validatedMeasures.add(measure);
                }
            }
        }
        return validatedMeasures;
    }

    /**
     * Checks if the measure is contained in the comparedList
     * @param measure Measure to be checked
     * @param comparedList List of measures to be checked against
     * @return true if list contains Measure, false if it doesn't
     */
    private static boolean containsMeasure(final Measure measure, final List<Measure> comparedList){
        for (int i=0; i<comparedList.size();i++){
            // Names are compared with equals, so matching is exact and case-sensitive, and the
            // other fields of Measure are ignored.
            if(measure.getMeasureName().equals(comparedList.get(i).getMeasureName())) { return true; }
        }
        return false;
    }

    /**
     * Sorts through measuringStations and finds a specific measuringStation based on name
     *
     * @param name Name from measuringStation.city
     * @param measuringStations List of MeasuringStations to be iterated through
     * @return the specific MeasuringStation if it exists, otherwise null
     */
    @Nullable
    public static MeasuringStation getMeasuringStationFromName(final String name, final List<MeasuringStation> measuringStations){
        // Matching is exact and case-sensitive against constants such as "København", not against
        // the upper-case header labels; the first match is returned.
        for (MeasuringStation station : measuringStations) {
            if (station.getCity().equals(name)) {
                return station;
            }
        }
        return null;
    }


    // Representing DATA view
    public static List<IPollenContent> makePollenData(int displayMode, final List<MeasuringStation> measuringStations){
        List<IPollenContent> pollenContents = new ArrayList<>();
        final MeasuringStation measuringStationCph = getMeasuringStationFromName(COPENHAGEN_CITY_NAME, measuringStations);
        final MeasuringStation measuringStationViborg = getMeasuringStationFromName(VIBORG_CITY_NAME, measuringStations);

        List<Measure> relevantPollenTypes = new ArrayList<>();
        // Rows are built only when both cities have a station; if either is missing, the list
        // stays empty and the section shows only its header.
        if(measuringStationCph != null && measuringStationViborg != null ) {
            relevantPollenTypes = getValidMeasuresFromMeasuringStations(measuringStationCph.getMeasures(),
                    measuringStationViborg.getMeasures());
        }


        for (int i = 0; i<relevantPollenTypes.size(); i++){
            if(displayMode == POLLEN_TEXT) {
                final String type = relevantPollenTypes.get(i).getMeasureName();
                String valueCph = "-";
                String valueVib = "-";

                if (measuringStationCph != null) {
                    // A type present only at the other station leaves this cell as "-".
                    final Measure measure = measuringStationCph.getMeasureFromMeasureName(type);
                    if (measure != null) {
                        valueCph = measure.getLevelType();
                    }
                }

                if (measuringStationViborg != null) {
                    final Measure measure = measuringStationViborg.getMeasureFromMeasureName(type);
                    if (measure != null) {
                        valueVib = measure.getLevelType();
                    }
                }

                pollenContents.add(new PollenPart.ViewData(type, valueCph, valueVib));
            } else{
                final String type = relevantPollenTypes.get(i).getMeasureName();
                int valueCph = 0;
                int valueVib = 0;

                if (measuringStationCph != null) {
                    final Measure measure = measuringStationCph.getMeasureFromMeasureName(type);
                    if (measure != null) {
                        valueCph = measure.getValue();
                    }
                }

                if (measuringStationViborg != null) {
                    final Measure measure = measuringStationViborg.getMeasureFromMeasureName(type);
                    if (measure != null) {
                        valueVib = measure.getValue();
                    }
                }

                // Zero stands for both a missing measure and a measured 0, and either one shows as
                // "-"; for example, 23 becomes "23" and 0 becomes "-".
                String strValCph = ""+valueCph;
                String strValVib = ""+valueVib;
                if(valueCph ==0) strValCph = "-";
                if(valueVib ==0) strValVib= "-";

                // Only this numeric branch upper-cases the type name; text mode keeps the name as
                // received.
                pollenContents.add(new PollenPart.ViewData(type.toUpperCase(), strValCph.toUpperCase(), strValVib.toUpperCase()));
            }

        }
        return pollenContents;
    }

}
