package dk.tv2.vejret.model;

import android.content.Context;

import dk.tv2.articleengine.model.ParseSections;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Urls of the weather service, the service's date format and the app's raw text resources.
 */
public class ApiUtil implements DateParser {

	private static final String BASE_URL = "http://weather-service.example/";

	/**
	 * For example service "forecast/hours" with params "geonameid=2618425" gives
	 * http://weather-service.example/forecast/hours?geonameid=2618425.
	 */
	public String getUrlForService(String service, String params) {
		return BASE_URL + service + (params.length() == 0 ? "" : "?" + params);
	}

	public String getStringResource(int rawId, Context context) throws IOException {
		return new ParseSections().getStringResource(rawId, Charset.forName("UTF-8"), context);
	}

	/**
	 * Dates like 2024-06-03T14:00:00+0200.
	 */
	public Date parseDate(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date);
	}
}
