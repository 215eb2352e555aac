/*
 * Fetches sea temperatures on a background thread: it builds the service URL, downloads the JSON
 * text and turns each entry of its "seaTemperatures" array into a WaterTemp. The result is null
 * when the URL can't be built, the download returns nothing, or the outer JSON can't be parsed.
 */
package dk.tv2.vejret.model.watertemp;

import android.os.AsyncTask;
import android.util.Log;

import dk.tv2.vejret.model.ApiUtil;
import dk.tv2.vejret.model.HttpHelp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadWaterTempsTask extends AsyncTask< Integer, Integer, WaterTemp[]> {

	@Override
	protected WaterTemp[] doInBackground(Integer... params) {
		
		ApiUtil api = new ApiUtil();
		
		String url = api.getUrlForService("seatemperatures", "");
		
		WaterTemp[] watertemps = null;
		
		if (url == null) {
			Log.d("TV2","error attempting to make url for searching");
			return null;
		} else {
			Log.d("TV2", url);
		}
		
		String json_string = HttpHelp.getString(url);
		if (json_string != null) {
			try {
				JSONObject answer = new JSONObject(json_string);
				JSONArray seaTemperatures = answer.getJSONArray("seaTemperatures");
				List<WaterTemp> _watertemps = new ArrayList<WaterTemp>();
				for (int i = 0; i<seaTemperatures.length();i++) {
					JSONObject wt = seaTemperatures.getJSONObject(i);
					WaterTemp w = null;
					// A failing entry is skipped and the loop goes on, so three entries with one
					// missing field yield an array of two.
					try {
						w = new WaterTemp(wt);
					} catch (JSONException e) {

					}
					if (w != null) {
						_watertemps.add(w);
					}
				}
				watertemps = _watertemps.toArray(new WaterTemp[0]);
			} catch (JSONException e) {
				Log.d("TV2", "error parsing result");
			}
			
		} else {
			Log.d("TV2", "error fetchin url");
		}
		
		return watertemps;
	}
	
	

}
