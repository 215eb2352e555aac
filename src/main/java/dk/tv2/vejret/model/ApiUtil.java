package dk.tv2.vejret.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
		InputStream in = context.getResources().openRawResource(rawId);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Dates like 2024-06-03T14:00:00+0200.
	 */
	public Date parseDate(String date) throws ParseException {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(date);
	}
}
