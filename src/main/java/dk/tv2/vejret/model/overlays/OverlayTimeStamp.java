package dk.tv2.vejret.model.overlays;

/**
 * The time of one overlay frame, split into the Calendar fields MapOverlayUtils.makeOverlayTimestamp
 * fills in (month 0-based, weekday a Calendar.DAY_OF_WEEK value).
 */
public class OverlayTimeStamp {
    private int year;
    private int month;
    private int weekday;
    private int day;
    private int hour;
    private int min;

    public void setYear(int year) {
        this.year = year;
    }
    public void setMonth(int month) {
        this.month = month;
    }
    public int getWeekday() {
        return weekday;
    }
    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }
    public void setDay(int day) {
        this.day = day;
    }
    public int getHour() {
        return hour;
    }
    public void setHour(int hour) {
        this.hour = hour;
    }
    public int getMin() {
        return min;
    }
    public void setMin(int min) {
        this.min = min;
    }
}
