package dk.tv2.vejret.model.pollen;

/**
 * Root of the pollen service JSON as parsed in LoadPollenTask. makePresentables reads pollenToday,
 * fungalSporeLevel and pollenAlert and fails if any of them is null.
 */
public class PollenDataSet {

    /**
     * Kept as the raw string from the JSON; makePresentables does not read it.
     */
    private String date;
    private PollenAlert pollenAlert;
    private FungalSporeLevel fungalSporeLevel;
    private PollenToday pollenToday;


    /**
     * getDate and return the field "date"
     */
    public String getDate() {
        return date;
    }

    /**
     * setDate and set the field "date"
     */
    public void setDate(final String date) {
        this.date = date;
    }

    /**
     * getPollenAlert and return the field "pollenAlert"
     */
    public PollenAlert getPollenAlert() {
        return pollenAlert;
    }

    /**
     * setPollenAlert and set the field "pollenAlert"
     */
    public void setPollenAlert(final PollenAlert pollenAlert) {
        this.pollenAlert = pollenAlert;
    }

    /**
     * getFungalSporeLevel and return the field "fungalSporeLevel"
     */
    public FungalSporeLevel getFungalSporeLevel() {
        return fungalSporeLevel;
    }

    /**
     * setFungalSporeLevel and set the field "fungalSporeLevel"
     */
    public void setFungalSporeLevel(final FungalSporeLevel fungalSporeLevel) {
        this.fungalSporeLevel = fungalSporeLevel;
    }

    /**
     * getPollenToday and return the field "pollenToday"
     */
    public PollenToday getPollenToday() {
        return pollenToday;
    }

    /**
     * setPollenToday and set the field "pollenToday"
     */
    public void setPollenToday(final PollenToday pollenToday) {
        this.pollenToday = pollenToday;
    }

}
