package dk.tv2.vejret.model;

import java.text.ParseException;
import java.util.Date;

/**
 * Turns the weather service's date strings into dates.
 */
public interface DateParser {
	Date parseDate(String date) throws ParseException;
}
