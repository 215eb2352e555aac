/*
 * Helpers that turn overlay data into map and display values: image bounds from a center and
 * half-spans, timestamps as a Danish label or an OverlayTimeStamp, two-digit padding and Danish
 * weekday names. Timestamps are parsed with the pattern yyyy-MM-dd'T'HH:mm:ssZ and read back in
 * the device's default time zone.
 */
package dk.tv2.vejret.model.overlays;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MapOverlayUtils {

	/** Computes the bounds of the overlay image
	 * from the data set's center and delta values.
	 * 
	 */
	public static LatLngBounds makeBounds(final OverlayDataSet dataSet) {
		
		// Each delta is a half-span: center latitude 56 with deltaLat 2 gives south 54 and north
		// 58.
		final LatLng southWest = new LatLng(							
				(dataSet.getMeta().getCenterLat()-dataSet.getMeta().getDeltaLat()),
				(dataSet.getMeta().getCenterLon()-dataSet.getMeta().getDeltaLon()));
		
		final LatLng northEast = new LatLng(
				(dataSet.getMeta().getCenterLat()+dataSet.getMeta().getDeltaLat()),
				(dataSet.getMeta().getCenterLon()+dataSet.getMeta().getDeltaLon()));
		
		return new LatLngBounds(southWest, northEast);
	}

	/**
	 * Gives day/month kl. hour.min, so 2 March 14:05 becomes 02/03 kl. 14.05. If parsing fails,
	 * the fixed Danish error text is returned instead.
	 */
	public static String makeReadableTimestamp(final String dateTimeString) {
	    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	    
	    String returnString = "Fejl under indlæsning af tid";
	    	try {
				final Date date = format.parse(dateTimeString);
				
				final Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				
				final String day   = formatTime(cal.get(Calendar.DAY_OF_MONTH)); //Day of month
				final String month = formatTime(cal.get(Calendar.MONTH)+1); //These are 0-index based, counting from January=0.
				final String hour  = formatTime(cal.get(Calendar.HOUR_OF_DAY));
				final String min   = formatTime(cal.get(Calendar.MINUTE));

				returnString = day + "/" + month + " kl. " + hour + "." + min;
			} catch (final ParseException e) {
				e.printStackTrace();
			}
	    return returnString;
	}
	
	public static OverlayTimeStamp makeOverlayTimestamp(final String dateTimeString) {
	    final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
	    
	    // Stays null when parsing fails, so callers must check for null.
	    OverlayTimeStamp timeStamp = null;
	    	try {
				final Date date = format.parse(dateTimeString);
				
				final Calendar cal = Calendar.getInstance();
				cal.setTime(date);
				
				timeStamp = new OverlayTimeStamp();
				
				timeStamp.setYear(cal.get(Calendar.YEAR));
				// Month stays zero-based here, unlike in makeReadableTimestamp. Weekday holds
				// Calendar's constants, which getDayOfWeek accepts.
				timeStamp.setMonth(cal.get(Calendar.MONTH)); //(January=0)
				timeStamp.setWeekday(cal.get(Calendar.DAY_OF_WEEK));
				timeStamp.setDay(cal.get(Calendar.DAY_OF_MONTH)); //Day of month
				timeStamp.setHour(cal.get(Calendar.HOUR_OF_DAY));
				timeStamp.setMin(cal.get(Calendar.MINUTE));
			} catch (final ParseException e) {
				e.printStackTrace();
			}
	    return timeStamp;
	}
	
	/**
	 * Pads a single character with one leading zero: 7 gives 07 and 12 stays 12.
	 */
	public static String formatTime(final int value) {
		String zeroString = Integer.toString(value);
		if (zeroString.length() == 1) {
			zeroString= "0" + zeroString;
		}
		return zeroString;
	}

	/**
	 * Maps a Calendar.DAY_OF_WEEK value to its Danish name; any other value gives an empty string.
	 */
	public static String getDayOfWeek(final int day) {
		String weekday = "";
		switch (day) {
		case Calendar.SUNDAY:
			weekday = "Søndag";
			break;

		case Calendar.MONDAY:
			weekday = "Mandag";
			break;

		case Calendar.TUESDAY:
			weekday = "Tirsdag";
			break;

		case Calendar.WEDNESDAY:
			weekday = "Onsdag";
			break;

		case Calendar.THURSDAY:
			weekday = "Torsdag";
			break;

		case Calendar.FRIDAY:
			weekday = "Fredag";
			break;

		case Calendar.SATURDAY:
			weekday = "Lørdag";
			break;
		}
		return weekday;
	}
}
