/*
 * Formats dates for the weather screens with three patterns in the Danish locale, all sharing one
 * time zone. The zone is set in the constructor and can be changed later through setTimeZone.
 */
package dk.tv2.vejret.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Danish date texts: "mandag", "mandag 3/6" and "14:00".
 */
public class DateRenderer implements IDateRenderer {

	private static final Locale DANISH = new Locale("da", "DK");

	/**
	 * SimpleDateFormat keeps mutable state, so one renderer should be used from one thread at a
	 * time.
	 */
	private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", DANISH);
	private final SimpleDateFormat weekdayDateFormat = new SimpleDateFormat("EEEE d/M", DANISH);
	private final SimpleDateFormat hourMinFormat = new SimpleDateFormat("HH:mm", DANISH);

	public DateRenderer(TimeZone timeZone) {
		setTimeZone(timeZone);
	}

	public String weekday(Date date) {
		return weekdayFormat.format(date);
	}

	public String weekdayDate(Date date) {
		return weekdayDateFormat.format(date);
	}

	public String hourMin(Date date) {
		return hourMinFormat.format(date);
	}

	/**
	 * All three formats take the zone together. For example, 12:00 UTC renders as "14:00" for
	 * Europe/Copenhagen in summer, which is UTC+2.
	 */
	public void setTimeZone(TimeZone timeZone) {
		weekdayFormat.setTimeZone(timeZone);
		weekdayDateFormat.setTimeZone(timeZone);
		hourMinFormat.setTimeZone(timeZone);
	}
}
