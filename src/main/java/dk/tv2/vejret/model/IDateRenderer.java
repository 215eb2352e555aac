package dk.tv2.vejret.model;

import java.util.Date;
import java.util.TimeZone;

/**
 * Date texts for the weather screens, in the time zone of the place shown.
 */
public interface IDateRenderer {
	String weekday(Date date);
	String weekdayDate(Date date);
	String hourMin(Date date);
	void setTimeZone(TimeZone timeZone);
}
