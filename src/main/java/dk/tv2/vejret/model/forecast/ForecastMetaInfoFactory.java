package dk.tv2.vejret.model.forecast;

import dk.tv2.vejret.model.DateParser;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

public class ForecastMetaInfoFactory {
	private DateParser dateParser;

	public ForecastMetaInfoFactory(DateParser dateParser) {
		this.dateParser = dateParser;
	}

	/**
	 * Returns null when data lacks the sun times or a first start time, after printing the stack
	 * trace.
	 */
	public ForecastMetaInfo createForecastMetaInfo(JSONObject data) {
		try {
			return new DefaultForecastMetaInfo(data, dateParser);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
}
