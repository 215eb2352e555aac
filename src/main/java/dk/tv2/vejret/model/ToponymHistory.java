/*
 * Keeps a most-recent-first list of up to ten toponyms and stores it as a JSON array string in
 * private shared preferences under "toponymHistory". The constructor loads the list once. When
 * nothing has been saved yet, it falls back to a bundled raw resource. addToponym moves or inserts
 * an entry at the front, trims the tail and writes the whole list back. size, get and toArray read
 * only the in-memory list.
 */
package dk.tv2.vejret.model;

import android.content.Context;
import android.content.SharedPreferences;

import dk.releaze.android.tv2vejret.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ToponymHistory {
	private Context context;
	private List<Toponym> toponyms;
	
	/**
	 * Returns null, not a partial list, if the fallback resource cannot be read or any element
	 * fails to parse as JSON.
	 */
	private List<Toponym> toponymsFromDisk () {
		SharedPreferences preferences = this.context.getSharedPreferences("tv2_vejret_settings", Context.MODE_PRIVATE);
		
		String data = preferences.getString("toponymHistory", null);
		if (data == null) {
			ApiUtil api = new ApiUtil();
			try {
				data = api.getStringResource(R.raw.default_history, this.context);
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		
		List<Toponym> toponyms = new ArrayList<Toponym>();
		
		try {
			JSONArray jdata = new JSONArray(data);
			for (int i = 0; i < jdata.length(); i++) {
				toponyms.add(new Toponym(jdata.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		
		return toponyms;
	}
	
	/**
	 * Joins each toponym's stored JSON with commas inside brackets, so the saved string has the
	 * same JSON array shape that toponymsFromDisk parses. commit writes synchronously.
	 */
	private void saveToponymHistory () {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < toponyms.size(); i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(toponyms.get(i).getData().toString());
		}
		sb.append("]");
		
		SharedPreferences preferences = this.context.getSharedPreferences("tv2_vejret_settings", Context.MODE_PRIVATE);
		preferences.edit().putString("toponymHistory", sb.toString()).commit();
	}
	
	public ToponymHistory (Context context) {
		this.context = context;
		this.toponyms = toponymsFromDisk();
	}
	
	public int size () {
		return this.toponyms.size();
	}
	
	public Toponym get (int i) {
		return this.toponyms.get(i);
	}
	
	public Toponym[] toArray () {
		Toponym[] nyms = new Toponym[this.size()];
		for (int i = 0; i < this.size(); i++) {
			nyms[i] = this.get(i);
		}
		return nyms;
	}
	
	/**
	 * Duplicates are matched by geoname id, not by object identity. The first match is removed
	 * before the new entry goes to index 0, so re-adding a known place moves it to the front. If
	 * the list holds eleven entries after insertion, the loop drops the oldest so that at most ten
	 * remain.
	 */
	public void addToponym (Toponym toponym) {
		for (int i = 0; i < toponyms.size(); i++) {
			if (toponyms.get(i).getGeonameId() == toponym.getGeonameId()) {
				toponyms.remove(i);
				break;
			}
		}
        toponyms.add(0, toponym);
		
		while (toponyms.size() > 10) {
			toponyms.remove(toponyms.size()-1);
		}
		
		saveToponymHistory();
	}
}
